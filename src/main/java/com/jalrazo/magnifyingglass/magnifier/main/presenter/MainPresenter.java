/*
 * Drives the main magnifier camera screen. It turns toolbar clicks, slider and pinch events,
 * settings-change states and camera callbacks into calls on MainView. It stores the user's choices
 * (facing, zoom, white balance, exposure, which panel is open) in AppPrefs so that onResume can
 * reapply them through restoreOpenPanel and restoreSettings. Nearly every user action first checks
 * camera permission and asks for it instead of acting. A capture runs from takePicture through
 * view.takePicture to onPictureCaptured, which saves through MediaStore on Q and later or to a
 * plain file before Q, then opens PreviewActivity.
 */
package com.jalrazo.magnifyingglass.magnifier.main.presenter;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.jalrazo.magnifyingglass.magnifier.MagnifierApplication;
import com.jalrazo.magnifyingglass.magnifier.R;
import com.jalrazo.magnifyingglass.magnifier.adshow.AdShowManager;
import com.jalrazo.magnifyingglass.magnifier.startup.StartupHelper;
import com.jalrazo.magnifyingglass.magnifier.util.AppPrefs;
import com.jalrazo.magnifyingglass.magnifier.util.ErrorLogger;
import com.jalrazo.magnifyingglass.magnifier.util.MediaScanUtils;
import com.jalrazo.magnifyingglass.magnifier.util.PermissionUtils;
import com.jalrazo.magnifyingglass.magnifier.main.MainView;
import com.jalrazo.magnifyingglass.magnifier.main.storage.SaveDirectory;
import com.jalrazo.magnifyingglass.magnifier.main.view.TakingPictureDialog;
import com.jalrazo.magnifyingglass.magnifier.pictures.PicturesActivity;
import com.jalrazo.magnifyingglass.magnifier.pictures.PreviewActivity;
import com.jalrazo.magnifyingglass.magnifier.pictures.bean.Picture;
import com.jalrazo.magnifyingglass.magnifier.pictures.files.PictureFileUtils;
import com.jalrazo.magnifyingglass.magnifier.ad.manager.AdManager;
import com.jalrazo.magnifyingglass.magnifier.pro.util.ProUtils;
import com.jalrazo.magnifyingglass.magnifier.rating.RatingDialog;
import com.jalrazo.magnifyingglass.magnifier.settings.SettingsActivity;
import com.jalrazo.magnifyingglass.magnifier.settings.state.CameraSoundState;
import com.jalrazo.magnifyingglass.magnifier.settings.state.FocusModeState;
import com.jalrazo.magnifyingglass.magnifier.settings.state.SingleTapState;
import com.otaliastudios.cameraview.CameraOptions;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.Mode;
import com.otaliastudios.cameraview.gesture.GestureAction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The only link to the screen is the view passed in; every view update, and every Activity used
 * for permission checks or starting screens, goes through it.
 */
public class MainPresenter {

    private MainView view;

    /**
     * Progress dialog shown by takePicture and dismissed by onPictureCaptured; null until the
     * first picture is taken, and the dismissed instance stays referenced afterwards.
     */
    private TakingPictureDialog takingPictureDialog;

    /**
     * Cleared only by togglePlayPause when it closes the camera; set again by restoreSettings,
     * onResume and the resume branch of togglePlayPause. takePicture refuses to capture while it
     * is false.
     */
    private boolean isPlaying;
    /**
     * Minimum exposure correction of the open camera; slider progress plus this offset gives the
     * exposure value. It stays 0 until onCameraOpened receives non-null options.
     */
    private int exposureOffset;
    /**
     * Tracked only here, not read back from the camera; onResume resets it to false without
     * telling the view.
     */
    private boolean flashlightOn;

    public MainPresenter(MainView view) {
        this.view = view;
    }

    /**
     * Integer.MIN_VALUE in AppPrefs marks an exposure that was never stored, so the camera's
     * current value is saved only once. With options giving a minimum of -2 and a maximum of 2,
     * the offset becomes -2 and the bar maximum 4. With null options the offset and bar maximum
     * keep their previous values.
     */
    public void onCameraOpened(float exposure, CameraOptions options) {
        if (AppPrefs.getInstance().getExposure() == Integer.MIN_VALUE) {
            AppPrefs.getInstance().setExposure((int) exposure);
        }
        if (options != null) {
            // the brightness bar starts at 0, so shift it by the minimum exposure correction
            exposureOffset = (int) options.getExposureCorrectionMinValue();
            int maxProgress = (int) (options.getExposureCorrectionMaxValue() - exposureOffset);
            view.setBrightnessMax(maxProgress);
        }
    }

    /**
     * Reapplies each stored preference to the view. Facing 0 is back and any other value front;
     * white balance 1 to 4 pick a preset and any other value auto; focus mode 0 is picture and
     * anything else video; camera sound 1 turns sounds on and anything else off.
     */
    public void restoreSettings() {
        if (AppPrefs.getInstance().getCameraFacing() == 0) {
            view.setCameraFacing(Facing.BACK);
        } else {
            view.setCameraFacing(Facing.FRONT);
        }
        view.applyZoom(AppPrefs.getInstance().getZoom());

        if (AppPrefs.getInstance().getWhiteBalance() == 1) {
            view.selectWhiteBalanceIncandescent();
        } else if (AppPrefs.getInstance().getWhiteBalance() == 2) {
            view.selectWhiteBalanceFluorescent();
        } else if (AppPrefs.getInstance().getWhiteBalance() == 3) {
            view.selectWhiteBalanceCloudy();
        } else if (AppPrefs.getInstance().getWhiteBalance() == 4) {
            view.selectWhiteBalanceDaylight();
        } else {
            view.selectWhiteBalanceAuto();
        }

        // The exposure is pushed only after it has been stored, either by onCameraOpened or by the
        // brightness slider.
        if (AppPrefs.getInstance().getExposure() != Integer.MIN_VALUE) {
            int exposure = AppPrefs.getInstance().getExposure();
            view.setExposure(exposure);
            // This is the inverse of the slider mapping: an exposure of 1 with an offset of -2
            // puts the bar at 3. exposureOffset stays 0 until onCameraOpened has read the camera
            // options, so before that the bar position equals the exposure.
            view.setBrightnessProgress(exposure - exposureOffset);
        }

        if (AppPrefs.getInstance().getFocusMode() == 0) {
            view.setCameraMode(Mode.PICTURE);
        } else {
            view.setCameraMode(Mode.VIDEO);
        }

        if (AppPrefs.getInstance().getCameraSound() == 1) {
            view.setPlaySounds(true);
        } else {
            view.setPlaySounds(false);
        }

        // A single-tap value other than 0 or 1 leaves the view's current tap action untouched.
        if (AppPrefs.getInstance().getSingleTap() == 0) {
            view.setTapAction(GestureAction.NONE);
        } else if (AppPrefs.getInstance().getSingleTap() == 1) {
            view.setTapAction(GestureAction.AUTO_FOCUS);
        }

        // Marks the preview as playing, which takePicture requires before it will capture.
        isPlaying = true;
    }

    /**
     * Order matters: the panels and settings are restored before any ad or dialog appears. Open
     * counting, the rating prompt and the ad run only when camera permission is already granted,
     * and isPlaying and flashlightOn are reset on every resume.
     */
    public void onResume() {
        Log.i("myc", "MainPresenter, ProUtils.isPro() : " + ProUtils.isPro());

        restoreOpenPanel();
        restoreSettings();

        if (AdManager.canShowAd()) {
            view.loadAd();
        }

        if (ContextCompat.checkSelfPermission(view.getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // The open count stops growing at 8. The pre-increment updates the local variable as
            // well, so with a stored 1 it becomes 2 and the rating check below already sees 2 on
            // this resume.
            int appOpenCount = AppPrefs.getInstance().getOpenCount();
            if (appOpenCount < 8) {
                AppPrefs.getInstance().setOpenCount(++appOpenCount);
            }

            if (!AppPrefs.getInstance().isRated()) {
                long ratingTime = AppPrefs.getInstance().getRatingShownTime();
                long currentTimeMillis = System.currentTimeMillis();

                // && binds tighter than ||. The dialog shows after at least two opens while the
                // stored rating time is negative, or when it was shown before and more than
                // 86,400,000 ms (24 hours) have passed. A stored time of exactly 0 matches neither
                // branch.
                if (appOpenCount >= 2 && ratingTime < 0
                        || ratingTime > 0 && (currentTimeMillis - ratingTime) > 24 * 3600 * 1000) {
                    new RatingDialog(view.getActivity()).show();
                }
            }

            maybeShowAd();
        }

        isPlaying = true;
        flashlightOn = false;
        StartupHelper.onMainResumed(view.getActivity());
    }

    /**
     * Only hides the ad when the user is now pro; a non-pro result leaves the ad as it is.
     */
    public void onBillingRefreshed() {
        Log.i("myc", "MainPresenter, onBillingRefreshFinishEvent, ProUtils.isPro() : " + ProUtils.isPro());

        if (ProUtils.isPro()) {
            view.hideAd();
        }
    }

    /**
     * Applies the new tap setting to the view without writing AppPrefs. A null state, or a value
     * other than 0 or 1, changes nothing.
     */
    public void onGestureSettingChanged(SingleTapState state) {
        if (state != null) {
            if (state.getState() == 0) {
                view.setTapAction(GestureAction.NONE);
            } else if (state.getState() == 1) {
                view.setTapAction(GestureAction.AUTO_FOCUS);
            }
        }
    }

    /**
     * 0 turns sounds off and any other value turns them on; a null state is ignored.
     */
    public void onCameraSoundSettingChanged(CameraSoundState state) {
        if (state != null) {
            if (state.getState() == 0) {
                view.setPlaySounds(false);
            } else {
                view.setPlaySounds(true);
            }
        }
    }

    /**
     * 0 selects picture mode and any other value video mode, matching restoreSettings; a null
     * state is ignored.
     */
    public void onModeSettingChanged(FocusModeState state) {
        if (state != null) {
            if (state.getState() == 0) {
                view.setCameraMode(Mode.PICTURE);
            } else {
                view.setCameraMode(Mode.VIDEO);
            }
        }
    }

    /**
     * Saving runs inside this call, so the dialog is dismissed only after the save attempt, and it
     * is dismissed on both the null and non-null paths.
     */
    public void onPictureCaptured(PictureResult result) {
        if (result != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                saveImageToMediaStore(result);
            } else {
                saveImageLegacy(result);
            }

        } else {
            Toast.makeText(MagnifierApplication.getInstance(), R.string.common_save_failed, Toast.LENGTH_SHORT).show();
        }

        if (takingPictureDialog != null) {
            takingPictureDialog.dismiss();
        }
    }

    /**
     * Requests camera permission only when it is missing; otherwise does nothing.
     */
    public void checkCameraPermission() {
        if (!PermissionUtils.hasCameraPermission(view.getActivity())) {
            PermissionUtils.requestCameraPermission(view.getActivity());
        }
    }

    /**
     * Pinch-zoom path. Without camera permission it only requests it and returns, so nothing is
     * saved. The resulting progress is reported through setZoomLevel, whereas the slider path
     * calls applyZoom.
     */
    public void onZoomChanged(float zoom, float[] bounds, PointF[] fingerPoints) {
        if (!PermissionUtils.hasCameraPermission(view.getActivity())) {
            PermissionUtils.requestCameraPermission(view.getActivity());
            return;
        }
        if (bounds != null && fingerPoints != null) {
            // Zoom is capped at 0.9, so the saved progress never exceeds 9. The int cast
            // truncates, e.g. 0.57 becomes 5. Nothing is saved unless both the bounds and the finger
            // points are present.
            if (zoom > 0.9F) {
                zoom = 0.9F;
            }
            int progress = (int) (10 * zoom);
            AppPrefs.getInstance().setZoom(progress);
            view.setZoomLevel(progress);
        }
    }

    /**
     * Events with isUser false are ignored, so nothing is saved or applied for them. For user
     * changes, exposure is progress plus the offset: progress 3 with an offset of -2 stores and
     * applies 1, the inverse of the mapping in restoreSettings.
     */
    public void onBrightnessChanged(int progress, boolean isUser) {
        if (isUser) {
            if (!PermissionUtils.hasCameraPermission(view.getActivity())) {
                PermissionUtils.requestCameraPermission(view.getActivity());
                return;
            }
            int exposure = progress + exposureOffset;
            AppPrefs.getInstance().setExposure(exposure);
            view.setExposure(exposure);
        }
    }

    /**
     * Slider progress is stored and applied as it is, with no cap, unlike the pinch path, which
     * caps it at 9.
     */
    public void onZoomSliderChanged(int progress, boolean isUser) {
        if (isUser) {
            if (!PermissionUtils.hasCameraPermission(view.getActivity())) {
                PermissionUtils.requestCameraPermission(view.getActivity());
                return;
            }
            AppPrefs.getInstance().setZoom(progress);
            view.applyZoom(progress);
        }
    }

    /**
     * Routes a clicked view id to its action; ids not listed fall to default and are ignored.
     */
    public void onToolbarClick(int id) {
        switch (id) {
            case R.id.filter_view: {
                toggleFilter();
                break;
            }
            case R.id.brightness_view: {
                toggleBrightness();
                break;
            }
            case R.id.zoom_view: {
                toggleZoom();
                break;
            }

            case R.id.filter_daylight_layout: {
                selectDaylightFilter();
                break;
            }
            case R.id.filter_cloudy_layout: {
                selectCloudyFilter();
                break;
            }
            case R.id.filter_fluorescent_layout: {
                selectFluorescentFilter();
                break;
            }
            case R.id.filter_incandescent_layout: {
                selectIncandescentFilter();
                break;
            }
            case R.id.filter_normal_layout: {
                selectNormalFilter();
                break;
            }

            case R.id.play_pause_view: {
                togglePlayPause();
                break;
            }
            case R.id.reverse_view: {
                toggleCamera();
                break;
            }
            case R.id.flashlight_view: {
                toggleFlashlight();
                break;
            }
            case R.id.take_picture_view: {
                takePicture();
                break;
            }
            case R.id.pictures_view: {
                openPictures();
                break;
            }
            case R.id.settings_view: {
                openSettings();
                break;
            }
            case R.id.back_view: {
                onBack();
                break;
            }
            default:
                break;
        }
    }

    private void onBack() {
        view.close();
    }

    /**
     * Settings open only once camera permission is granted.
     */
    private void openSettings() {
        if (!PermissionUtils.hasCameraPermission(view.getActivity())) {
            PermissionUtils.requestCameraPermission(view.getActivity());
            return;
        }

        SettingsActivity.start(view.getActivity());
    }

    /**
     * Storage permission is checked only below TIRAMISU (API 33); from API 33 on, the gallery
     * opens with camera permission alone.
     */
    private void openPictures() {
        if (!PermissionUtils.hasCameraPermission(view.getActivity())) {
            PermissionUtils.requestCameraPermission(view.getActivity());
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                && !PermissionUtils.hasStoragePermission(view
                .getActivity())) {
            PermissionUtils.requestStoragePermission(view.getActivity());
            return;
        }

        PicturesActivity.start(view.getActivity());
    }

    /* 拍照保存模块 */

    private void takePicture() {
        // Guards run in this order, and each returns early: camera permission, storage permission
        // below API 33, video mode (focus mode 1), paused preview, capture already in progress.
        if (!PermissionUtils.hasCameraPermission(view.getActivity())) {
            PermissionUtils.requestCameraPermission(view.getActivity());
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                && !PermissionUtils.hasStoragePermission(view.getActivity())) {
            PermissionUtils.requestStoragePermission(view.getActivity());
            return;
        }
        if (AppPrefs.getInstance().getFocusMode() == 1) {
            Toast.makeText(MagnifierApplication.getInstance(), R.string.main_can_not_take_picture_in_video_mode, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!isPlaying) {
            Toast.makeText(MagnifierApplication.getInstance(), R.string.main_can_not_take_picture_in_paused_mode, Toast.LENGTH_SHORT).show();
            return;
        }

        // Returns silently while a capture is running, so repeated taps don't start a second
        // capture.
        if (view.isTakingPicture()) {
            return;
        }

        // A picture is only taken while the camera is open. Any earlier dialog is dismissed
        // first, so at most one is showing. onPictureCaptured dismisses it.
        if (view.isCameraOpened()) {
            if (takingPictureDialog != null) {
                takingPictureDialog.dismiss();
            }
            takingPictureDialog = new TakingPictureDialog(view.getActivity());
            takingPictureDialog.show();

            view.takePicture();
        }
    }

    // Q 以上存储处理方式
    @RequiresApi(api = Build.VERSION_CODES.Q)
    private void saveImageToMediaStore(@NonNull PictureResult result) {
        // Works in two phases. First it looks for an existing row with the same relative path and
        // display name and overwrites its bytes; on success it returns early, and the finally
        // blocks still close the stream and cursor. Any exception in that lookup or overwrite is
        // logged and control falls through to inserting a new row.
        String relativePath = SaveDirectory.directoryPath;
        String fileName = PictureFileUtils.createFileName();
        Cursor cursor = null;
        try {
            // overwrite an existing entry with the same name, if there is one
            cursor = queryPictureId(relativePath, fileName);
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws if _ID is missing from the projection; the outer
                // catch logs it and the insert phase still runs.
                String id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                Uri oldUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                if (oldUri != null) {
                    OutputStream os = null;
                    try {
                        os = MagnifierApplication.getInstance().getContentResolver().openOutputStream(oldUri);
                        os.write(result.getData());
                        os.flush();
                        Toast.makeText(MagnifierApplication.getInstance(), R.string.common_save_successfully, Toast.LENGTH_SHORT).show();
                        Picture picture = new Picture();
                        picture.setLastModified(System.currentTimeMillis());
                        picture.setUri(oldUri.toString());
                        PreviewActivity.start(view.getActivity(), picture);
                        return;
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    } finally {
                        try {
                            if (os != null) {
                                os.close();
                            }
                        } catch (IOException e) {
                            ErrorLogger.log(e);
                        }
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Insert phase: a new JPEG row under the same relative path and file name, then the bytes
        // are written to it.
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, relativePath);
            ContentResolver resolver = MagnifierApplication.getInstance().getContentResolver();
            Uri insert = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            // A null Uri from insert means no row was created, so there is nothing to write or
            // delete.
            if (insert == null) {
                Toast.makeText(MagnifierApplication.getInstance(), R.string.common_save_failed, Toast.LENGTH_SHORT).show();
                return;
            }

            OutputStream stream = null;
            try {
                try {
                    stream = resolver.openOutputStream(insert);
                    stream.write(result.getData());
                    stream.flush();
                    Toast.makeText(MagnifierApplication.getInstance(), R.string.common_save_successfully, Toast.LENGTH_SHORT).show();
                    Picture picture = new Picture();
                    picture.setLastModified(System.currentTimeMillis());
                    picture.setUri(insert.toString());
                    PreviewActivity.start(view.getActivity(), picture);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    // A write failure deletes the inserted row so no empty entry is left in the
                    // media store.
                    resolver.delete(insert, null, null);
                    Toast.makeText(MagnifierApplication.getInstance(), R.string.common_save_failed, Toast.LENGTH_SHORT).show();
                }
            } finally {
                try {
                    if (stream != null) {
                        stream.close();
                    }
                } catch (IOException e) {
                    // A close error is logged and also shows the failure toast, even when the
                    // write itself succeeded.
                    ErrorLogger.log(e);
                    Toast.makeText(MagnifierApplication.getInstance(), R.string.common_save_failed, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            // Catches failures from building the values or inserting the row; these also end with
            // the failure toast.
            ErrorLogger.log(e);
            Toast.makeText(MagnifierApplication.getInstance(), R.string.common_save_failed, Toast.LENGTH_SHORT).show();
        }
    }

    // Q 以下存储处理方式
    private void saveImageLegacy(@NonNull PictureResult result) {
        // Writes the bytes to a file named by PictureFileUtils in its save directory. On success
        // it opens the preview with the file path and asks MediaScanUtils to scan the file.
        String path = PictureFileUtils.getSaveDirectory();
        String fileName = PictureFileUtils.createFileName();
        File file = new File(path, fileName);
        FileOutputStream stream = null;
        try {
            // An existing file with the same name is deleted and recreated, so the new picture
            // replaces it instead of being appended to it.
            if (file.exists()) {
                file.delete();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            stream = new FileOutputStream(file);
            stream.write(result.getData());
            stream.flush();
        } catch (Exception e) {
            ErrorLogger.log(e);
            // Removing the partial file on error is what makes the existence check below report
            // failure.
            file.delete();
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                ErrorLogger.log(e);
            }
        }

        // A failed write deletes the file, so success is decided by whether it exists afterwards.
        if (file.exists()) {
            Toast.makeText(MagnifierApplication.getInstance(), R.string.common_save_successfully, Toast.LENGTH_SHORT).show();
            Picture picture = new Picture();
            picture.setLastModified(System.currentTimeMillis());
            picture.setPath(file.getAbsolutePath());
            PreviewActivity.start(view.getActivity(), picture);

            // The scan runs after the preview has started and only on the success path.
            MediaScanUtils.scanFile(file.getAbsolutePath());
        } else {
            Toast.makeText(MagnifierApplication.getInstance(), R.string.common_save_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    private Cursor queryPictureId(String relativePath, String fileName) {
        // The values go in as ? arguments instead of being joined into the selection string. The
        // caller must close the returned cursor, which may be null.
        String[] projection = {MediaStore.Images.Media._ID};
        String selection = MediaStore.Images.Media.RELATIVE_PATH + " = ?"
                + " AND " + MediaStore.Images.Media.DISPLAY_NAME + " = ?";
        String[] selectionArgs = new String[]{relativePath, fileName};
        ContentResolver resolver = MagnifierApplication.getInstance().getContentResolver();
        return resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
    }

    /**
     * Shows the ad only when AdManager allows it; onResume calls this only with camera permission
     * granted.
     */
    private void maybeShowAd() {
        boolean canShowAd = AdManager.canShowAd();
        Log.i("ump", "canShowAd: " + canShowAd);

        if (canShowAd) {
            AdShowManager.getInstance().showAd(view.getActivity());
        }
    }

    /**
     * Pausing closes the camera, clears isPlaying and shows a toast; resuming reopens the camera
     * without a toast.
     */
    private void togglePlayPause() {
        if (!PermissionUtils.hasCameraPermission(view.getActivity())) {
            PermissionUtils.requestCameraPermission(view.getActivity());
            return;
        }

        if (isPlaying) {
            isPlaying = false;
            view.closeCamera();
            Toast.makeText(MagnifierApplication.getInstance(), R.string.main_paused, Toast.LENGTH_SHORT).show();
        } else {
            isPlaying = true;
            view.openCamera();
        }
    }

    /**
     * Ignored while a capture is running. Facing 0 (back) flips to 1 (front) and back again,
     * stored before the view switches.
     */
    private void toggleCamera() {
        if (!PermissionUtils.hasCameraPermission(view.getActivity())) {
            PermissionUtils.requestCameraPermission(view.getActivity());
            return;
        }

        if (view.isTakingPicture()) {
            return;
        }
        if (AppPrefs.getInstance().getCameraFacing() == 0) {
            AppPrefs.getInstance().setCameraFacing(1);
            view.setCameraFacing(Facing.FRONT);
        } else {
            AppPrefs.getInstance().setCameraFacing(0);
            view.setCameraFacing(Facing.BACK);
        }
    }

    /**
     * Flips the local flag and tells the view; the camera's actual flash state is not read.
     */
    private void toggleFlashlight() {
        if (!PermissionUtils.hasCameraPermission(view.getActivity())) {
            PermissionUtils.requestCameraPermission(view.getActivity());
            return;
        }

        if (flashlightOn) {
            flashlightOn = false;
            view.turnOffFlash();
        } else {
            flashlightOn = true;
            view.turnOnFlash();
        }
    }

    /**
     * White balance codes are 0 auto, 1 incandescent, 2 fluorescent, 3 cloudy and 4 daylight;
     * restoreSettings reads them with the same mapping, so both must change together.
     */
    private void selectNormalFilter() {
        if (!PermissionUtils.hasCameraPermission(view.getActivity())) {
            PermissionUtils.requestCameraPermission(view.getActivity());
            return;
        }

        AppPrefs.getInstance().setWhiteBalance(0);
        view.selectWhiteBalanceAuto();
    }

    private void selectIncandescentFilter() {
        if (!PermissionUtils.hasCameraPermission(view.getActivity())) {
            PermissionUtils.requestCameraPermission(view.getActivity());
            return;
        }

        AppPrefs.getInstance().setWhiteBalance(1);
        view.selectWhiteBalanceIncandescent();
    }

    private void selectFluorescentFilter() {
        if (!PermissionUtils.hasCameraPermission(view.getActivity())) {
            PermissionUtils.requestCameraPermission(view.getActivity());
            return;
        }

        AppPrefs.getInstance().setWhiteBalance(2);
        view.selectWhiteBalanceFluorescent();
    }

    private void selectCloudyFilter() {
        if (!PermissionUtils.hasCameraPermission(view.getActivity())) {
            PermissionUtils.requestCameraPermission(view.getActivity());
            return;
        }

        AppPrefs.getInstance().setWhiteBalance(3);
        view.selectWhiteBalanceCloudy();
    }

    private void selectDaylightFilter() {
        if (!PermissionUtils.hasCameraPermission(view.getActivity())) {
            PermissionUtils.requestCameraPermission(view.getActivity());
            return;
        }

        AppPrefs.getInstance().setWhiteBalance(4);
        view.selectWhiteBalanceDaylight();
    }

    /**
     * The filter, brightness and zoom panels are mutually exclusive: the other two are hidden and
     * their flags cleared, then this panel and its stored flag are toggled so restoreOpenPanel can
     * reopen it.
     */
    private void toggleFilter() {
        if (!PermissionUtils.hasCameraPermission(view.getActivity())) {
            PermissionUtils.requestCameraPermission(view.getActivity());
            return;
        }

        view.hideZoomPanel();
        view.hideBrightnessPanel();

        AppPrefs.getInstance().setZoomPanelShown(false);
        AppPrefs.getInstance().setBrightnessPanelShown(false);
        if (AppPrefs.getInstance().isFilterPanelShown()) {
            AppPrefs.getInstance().setFilterPanelShown(false);
            view.hideFilterPanel();
        } else {
            AppPrefs.getInstance().setFilterPanelShown(true);
            view.showFilterPanel();
        }
    }

    /**
     * Same exclusive toggle as toggleFilter, for the brightness panel.
     */
    private void toggleBrightness() {
        if (!PermissionUtils.hasCameraPermission(view.getActivity())) {
            PermissionUtils.requestCameraPermission(view.getActivity());
            return;
        }

        view.hideZoomPanel();
        view.hideFilterPanel();

        AppPrefs.getInstance().setZoomPanelShown(false);
        AppPrefs.getInstance().setFilterPanelShown(false);
        if (AppPrefs.getInstance().isBrightnessPanelShown()) {
            AppPrefs.getInstance().setBrightnessPanelShown(false);
            view.hideBrightnessPanel();
        } else {
            AppPrefs.getInstance().setBrightnessPanelShown(true);
            view.showBrightnessPanel();
        }
    }

    /**
     * Same exclusive toggle as toggleFilter, for the zoom panel.
     */
    private void toggleZoom() {
        if (!PermissionUtils.hasCameraPermission(view.getActivity())) {
            PermissionUtils.requestCameraPermission(view.getActivity());
            return;
        }

        view.hideFilterPanel();
        view.hideBrightnessPanel();

        AppPrefs.getInstance().setFilterPanelShown(false);
        AppPrefs.getInstance().setBrightnessPanelShown(false);
        if (AppPrefs.getInstance().isZoomPanelShown()) {
            AppPrefs.getInstance().setZoomPanelShown(false);
            view.hideZoomPanel();
        } else {
            AppPrefs.getInstance().setZoomPanelShown(true);
            view.showZoomPanel();
        }
    }

    /**
     * All panels are hidden first. If more than one stored flag is true, zoom wins over filter and
     * filter over brightness.
     */
    private void restoreOpenPanel() {
        view.hideZoomPanel();
        view.hideFilterPanel();
        view.hideBrightnessPanel();

        // show only the panel that was open last time
        if (AppPrefs.getInstance().isZoomPanelShown()) {
            view.showZoomPanel();
        } else if (AppPrefs.getInstance().isFilterPanelShown()) {
            view.showFilterPanel();
            view.scrollFilterToEnd();
        } else if (AppPrefs.getInstance().isBrightnessPanelShown()) {
            view.showBrightnessPanel();
            // scrollFilterToEnd is called for the brightness panel as well as for the filter
            // panel.
            view.scrollFilterToEnd();
        }
    }
}
