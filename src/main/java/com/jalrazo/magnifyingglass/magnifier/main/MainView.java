/*
 * Commands and queries a presenter uses to drive the magnifier screen: opening and closing the
 * camera, capture, zoom, exposure, flash, white balance, the tool panels and the banner.
 * MainActivity implements every method by changing its views or its CameraView. The two boolean
 * queries read false when the underlying camera call throws.
 */
package com.jalrazo.magnifyingglass.magnifier.main;

import android.app.Activity;

import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.Mode;
import com.otaliastudios.cameraview.gesture.GestureAction;

public interface MainView {

    void close();

    void closeCamera();

    Activity getActivity();

    void hideBrightnessPanel();

    void hideFilterPanel();

    void hideZoomPanel();

    boolean isTakingPicture();

    boolean isCameraOpened();

    void openCamera();

    void setBrightnessMax(int max);

    void setBrightnessProgress(int progress);

    void setCameraFacing(Facing facing);

    void setCameraMode(Mode mode);

    void setExposure(int exposure);

    void setPlaySounds(boolean playSounds);

    void setTapAction(GestureAction action);

    /**
     * Moves only the label and the slider; applyZoom also changes the camera zoom.
     */
    void setZoomLevel(int level);

    void showBrightnessPanel();

    void showFilterPanel();

    void showZoomPanel();

    void takePicture();

    void turnOffFlash();

    void turnOnFlash();

    void loadAd();

    void hideAd();

    void selectWhiteBalanceAuto();
    void selectWhiteBalanceIncandescent();
    void selectWhiteBalanceFluorescent();
    void selectWhiteBalanceCloudy();
    void selectWhiteBalanceDaylight();

    /**
     * This updates the zoom controls and sets the camera zoom to zoomLevel tenths.
     */
    void applyZoom(int zoomLevel);

    void scrollFilterToEnd();
}
