/*
 * Callbacks PicturesPresenter uses to switch the gallery between loading, empty and grid states,
 * show the path, request the ad, or close the screen.
 */
package com.jalrazo.magnifyingglass.magnifier.pictures;

import android.app.Activity;

import com.jalrazo.magnifyingglass.magnifier.pictures.bean.Picture;

import java.util.List;

public interface PicturesView {

    void showEmptyState();

    void showPath(String path);

    void finishPage();

    void loadAd();

    Activity getActivity();

    void showPictures(List<Picture> pictures);

    void showLoading();

}
