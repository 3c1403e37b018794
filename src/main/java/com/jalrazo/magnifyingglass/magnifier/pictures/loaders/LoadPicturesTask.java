/*
 * Runs PictureLoader.loadPictures() as the doWork step of an AsyncLoadTask, creating a fresh
 * loader on each call and taking no input.
 */
package com.jalrazo.magnifyingglass.magnifier.pictures.loaders;

import com.jalrazo.magnifyingglass.magnifier.base.task.AsyncLoadTask;
import com.jalrazo.magnifyingglass.magnifier.pictures.bean.Picture;
import com.jalrazo.magnifyingglass.magnifier.pictures.loader.PictureLoader;

import java.util.List;

public class LoadPicturesTask extends AsyncLoadTask<Void, List<Picture>> {

    @Override
    protected List<Picture> doWork(Void... voids) {
        return new PictureLoader().loadPictures();
    }

}
