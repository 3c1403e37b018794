/*
 * Callbacks PreviewPresenter uses to show the picture, request the ad or close the preview, plus
 * access to the activity and to the launcher through which it starts IntentSender requests such as
 * deletion.
 */
package com.jalrazo.magnifyingglass.magnifier.pictures;

import android.app.Activity;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;

import com.jalrazo.magnifyingglass.magnifier.pictures.bean.Picture;

public interface PreviewScreen {

    void finishPage();

    void loadAd();

    Activity getActivity();

    void showPicture(Picture picture);

    ActivityResultLauncher<IntentSenderRequest> getDeleteLauncher();

}
