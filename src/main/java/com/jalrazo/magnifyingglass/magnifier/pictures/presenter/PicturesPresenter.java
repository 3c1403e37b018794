/*
 * Drives the pictures screen. init shows the save location and, when allowed, an ad. The location
 * is the MediaStore relative path on Android 10+ and the file-system path before. loadPictures
 * starts a LoadPicturesTask whose callback moves the view to loading, then to the list or the
 * empty state. The callback field is set by its initializer before the constructor body runs, so
 * setCallback receives a non-null object.
 */
package com.jalrazo.magnifyingglass.magnifier.pictures.presenter;

import android.os.Build;

import com.jalrazo.magnifyingglass.magnifier.R;
import com.jalrazo.magnifyingglass.magnifier.ad.manager.AdManager;
import com.jalrazo.magnifyingglass.magnifier.base.task.AsyncLoadTask;
import com.jalrazo.magnifyingglass.magnifier.main.storage.SaveDirectory;
import com.jalrazo.magnifyingglass.magnifier.pictures.PreviewActivity;
import com.jalrazo.magnifyingglass.magnifier.pictures.PicturesView;
import com.jalrazo.magnifyingglass.magnifier.pictures.bean.Picture;
import com.jalrazo.magnifyingglass.magnifier.pictures.files.PictureFileUtils;
import com.jalrazo.magnifyingglass.magnifier.pictures.loaders.LoadPicturesTask;

import java.util.List;

public class PicturesPresenter {

    private PicturesView view;
    private LoadPicturesTask loader;

    public PicturesPresenter(PicturesView view) {
        this.view = view;
        this.loader = new LoadPicturesTask();
        this.loader.setCallback(callback);
    }

    public void init() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            view.showPath(SaveDirectory.directoryPath);
        } else {
            view.showPath(PictureFileUtils.getSaveDirectory());
        }
        if (AdManager.canShowAd()) {
            view.loadAd();
        }
    }

    public void loadPictures() {
        // While the task reports it is not idle, calls are dropped, so repeated refreshes don't
        // start overlapping loads.
        if (!loader.isIdle()) return;
        loader.start();
    }

    public void openPreview(Picture picture) {
        if (picture == null) return;
        PreviewActivity.start(view.getActivity(), picture);
    }

    public void refresh() {
        loadPictures();
    }

    public void onClick(int viewId) {
        if (viewId == R.id.back_view) {
            view.finishPage();
        }
    }

    private AsyncLoadTask.LoadCallback<List<Picture>> callback = new AsyncLoadTask.LoadCallback<List<Picture>>() {
        @Override
        public void onError() {
            view.showEmptyState();
        }

        @Override
        public void onStart() {
            view.showLoading();
        }

        @Override
        public void onSuccess(List<Picture> list) {
            // A null or empty result shows the empty state.
            if (list == null || list.isEmpty()) {
                view.showEmptyState();
            } else {
                view.showPictures(list);
            }
        }
    };
}
