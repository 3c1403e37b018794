/*
 * Drives MainActivity under Robolectric. Before each test the camera device and the media store
 * provider are installed and the camera permission is granted. A test saves the AppPrefs values it
 * needs first, then calls open(), which waits for the camera preview. The helpers click buttons,
 * move sliders and read views, and each runs the main looper afterwards so that posted work has
 * finished before the next assertion. tearDown takes the activity through pause, stop and destroy,
 * so each test closes the screen it opened.
 */
package com.jalrazo.magnifyingglass.magnifier.main;

import static com.jalrazo.magnifyingglass.magnifier.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PointF;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalrazo.magnifyingglass.magnifier.R;
import com.jalrazo.magnifyingglass.magnifier.TestSupport;
import com.jalrazo.magnifyingglass.magnifier.main.view.TakingPictureDialog;
import com.jalrazo.magnifyingglass.magnifier.pictures.PicturesActivity;
import com.jalrazo.magnifyingglass.magnifier.pictures.PreviewActivity;
import com.jalrazo.magnifyingglass.magnifier.pictures.files.PictureFileUtils;
import com.jalrazo.magnifyingglass.magnifier.pro.ProActivity;
import com.jalrazo.magnifyingglass.magnifier.settings.SettingsActivity;
import com.jalrazo.magnifyingglass.magnifier.standin.CameraDevice;
import com.jalrazo.magnifyingglass.magnifier.util.AppPrefs;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.controls.Mode;
import com.otaliastudios.cameraview.controls.WhiteBalance;
import com.otaliastudios.cameraview.gesture.Gesture;
import com.otaliastudios.cameraview.gesture.GestureAction;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private CameraView cameraView;
    /**
     * The app-wide AppPrefs instance, so values set here are the ones MainActivity reads when it
     * opens.
     */
    private final AppPrefs prefs = AppPrefs.getInstance();

    @Before
    public void setUp() {
        TestSupport.installDevices();
        TestSupport.grantCamera();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private void open() {
        // setup() runs create, start and resume, but the preview opens later, so the next line
        // runs the looper for up to about five seconds until it does.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        cameraView = activity.findViewById(R.id.camera_view);
        assertTrue(idleUntil(() -> cameraView.isOpened()));
        // One more looper pass so that work posted after the camera opened has run before the test
        // asserts.
        TestSupport.idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        TestSupport.idle();
    }

    private void slide(int id, int progress) {
        SeekBar bar = activity.findViewById(id);
        // Calls the listener directly with fromUser true, as a drag would, rather than setting
        // progress from code, which would report fromUser false.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
        TestSupport.idle();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private CameraListener cameraListener() {
        // Reads the private cameraListener field by reflection, so tests can feed zoom changes and
        // taken pictures to the screen.
        return ReflectionHelpers.getField(activity, "cameraListener");
    }

    @Test
    public void asksForCameraWhenMissingAndSendsAFinalRefusalToSettings() {
        // Denied before the screen is built, so the screen finds the permission missing while it
        // starts and asks for it.
        shadowOf(TestSupport.app()).denyPermissions(Manifest.permission.CAMERA);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();

        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[0]);

        // Drops activities started during setup, so the next start read is the one caused by the
        // denial.
        shadowOf(activity).clearNextStartedActivities();
        // The rationale check returns false here, so the denial counts as final and the app's
        // details page is expected.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_DENIED});
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // Uri.fromParts("package", name, null) prints as "package:" followed by the package name.
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }

    @Test
    public void opensPreviewAndRestoresSavedSettings() {
        prefs.setCameraFacing(1);
        prefs.setZoom(5);
        prefs.setWhiteBalance(3);
        prefs.setExposure(2);
        prefs.setFocusMode(1);
        prefs.setCameraSound(1);
        prefs.setSingleTap(1);
        prefs.setFilterPanelShown(true);

        open();

        assertEquals(Facing.FRONT, cameraView.getFacing());
        // Saved zoom level 5 is applied as 5 / 10 = 0.5f and labelled 5 + 1 = "6x".
        assertEquals(0.5f, cameraView.getZoom(), 0.001f);
        assertEquals("6x", text(R.id.zoom_start_view));
        // White balance 3 maps to CLOUDY, and only the cloudy marker in the filter panel is shown.
        assertEquals(WhiteBalance.CLOUDY, cameraView.getWhiteBalance());
        assertTrue(shown(R.id.filter_cloudy_selected_view));
        assertEquals(2f, cameraView.getExposureCorrection(), 0.001f);
        // The bar is shifted by the camera's minimum exposure correction (-3).
        assertEquals(5, ((SeekBar) activity.findViewById(R.id.brightness_seek_bar)).getProgress());
        assertEquals(Mode.VIDEO, cameraView.getMode());
        assertTrue(cameraView.getPlaySounds());
        // Single tap 1 makes a tap trigger auto focus.
        assertEquals(GestureAction.AUTO_FOCUS, cameraView.getGestureAction(Gesture.TAP));
        // The filter flag was the only panel flag saved, so the filter panel opens on start.
        assertTrue(shown(R.id.filter_layout));
    }

    @Test
    public void restoresOnlyOnePanelZoomFirst() {
        prefs.setZoomPanelShown(true);
        prefs.setFilterPanelShown(true);
        prefs.setBrightnessPanelShown(true);
        open();
        // With all three panel flags saved, only the zoom panel opens and the other two stay
        // hidden.
        assertTrue(shown(R.id.zoom_layout));
        assertFalse(shown(R.id.filter_layout));
        assertFalse(shown(R.id.brightness_layout));
    }

    @Test
    public void zoomPanelSliderAndPinch() {
        open();
        click(R.id.zoom_view);
        assertTrue(shown(R.id.zoom_layout));

        // Progress 4 gives zoom 4 / 10 = 0.4f, the label "5x" and a saved level of 4.
        slide(R.id.zoom_seek_bar, 4);
        assertEquals(0.4f, cameraView.getZoom(), 0.001f);
        assertEquals("5x", text(R.id.zoom_start_view));
        assertEquals(4, prefs.getZoom());

        // A pinch past 0.9 is capped at level 9, shown as 10.
        cameraListener().onZoomChanged(0.97f, new float[]{0f, 1f}, new PointF[]{new PointF(), new PointF()});
        assertEquals(9, prefs.getZoom());
        assertEquals("10x", text(R.id.zoom_start_view));

        // A second click on the same button hides the panel it opened.
        click(R.id.zoom_view);
        assertFalse(shown(R.id.zoom_layout));
    }

    @Test
    public void brightnessSliderSetsExposureFromCameraMinimum() {
        open();
        click(R.id.brightness_view);
        assertTrue(shown(R.id.brightness_layout));
        // A maximum of 6 spans exposure corrections from -3 to 3.
        assertEquals(6, ((SeekBar) activity.findViewById(R.id.brightness_seek_bar)).getMax());

        slide(R.id.brightness_seek_bar, 5);

        // Progress 5 plus the minimum of -3 gives exposure 2, which is both saved and applied to
        // the camera.
        assertEquals(2, prefs.getExposure());
        assertEquals(2f, cameraView.getExposureCorrection(), 0.001f);
        // Moving the brightness slider leaves the saved zoom at its default of 0.
        assertEquals(0, prefs.getZoom());
    }

    @Test
    public void filtersSelectOneWhiteBalanceAndPanelsExcludeEachOther() {
        open();
        click(R.id.zoom_view);
        // Opening the filter panel while the zoom panel is open hides the zoom panel.
        click(R.id.filter_view);
        assertTrue(shown(R.id.filter_layout));
        assertFalse(shown(R.id.zoom_layout));

        // Each row holds a clickable layout, its selected marker and the saved white-balance
        // value, and balances[i] is the camera setting for row i. The normal row comes last, so
        // the loop ends back at AUTO and 0.
        int[][] rows = {
                {R.id.filter_incandescent_layout, R.id.filter_incandescent_selected_view, 1},
                {R.id.filter_fluorescent_layout, R.id.filter_fluorescent_selected_view, 2},
                {R.id.filter_cloudy_layout, R.id.filter_cloudy_selected_view, 3},
                {R.id.filter_daylight_layout, R.id.filter_daylight_selected_view, 4},
                {R.id.filter_normal_layout, R.id.filter_normal_selected_view, 0}};
        WhiteBalance[] balances = {WhiteBalance.INCANDESCENT, WhiteBalance.FLUORESCENT, WhiteBalance.CLOUDY,
                WhiteBalance.DAYLIGHT, WhiteBalance.AUTO};
        for (int i = 0; i < rows.length; i++) {
            click(rows[i][0]);
            for (int[] row : rows) {
                // Exactly one marker is visible, the one for the row just clicked.
                assertEquals(row == rows[i], shown(row[1]));
            }
            assertEquals(balances[i], cameraView.getWhiteBalance());
            assertEquals(rows[i][2], prefs.getWhiteBalance());
        }

        // Opening the brightness panel closes the filter panel.
        click(R.id.brightness_view);
        assertFalse(shown(R.id.filter_layout));
        assertTrue(shown(R.id.brightness_layout));
    }

    @Test
    public void torchFreezeAndSwitchCamera() {
        open();
        click(R.id.flashlight_view);
        assertEquals(Flash.TORCH, cameraView.getFlash());
        click(R.id.flashlight_view);
        assertEquals(Flash.OFF, cameraView.getFlash());

        click(R.id.play_pause_view);
        // Pausing closes the camera and shows the paused toast; the second click opens the camera
        // again.
        assertTrue(idleUntil(() -> !cameraView.isOpened()));
        assertEquals(activity.getString(R.string.main_paused), ShadowToast.getTextOfLatestToast());
        click(R.id.play_pause_view);
        assertTrue(idleUntil(() -> cameraView.isOpened()));

        click(R.id.reverse_view);
        assertEquals(Facing.FRONT, cameraView.getFacing());
        // Switching cameras also saves the new facing, 1 for front.
        assertEquals(1, prefs.getCameraFacing());
    }

    @Test
    public void takePictureSavesToMediaStoreAndOpensPreview() {
        open();
        CameraDevice.bindPreview(cameraView);
        shadowOf(activity).clearNextStartedActivities();

        click(R.id.take_picture_view);

        // The progress dialog is up as soon as the click is handled, but the save-result toast
        // arrives later, so the test waits for it.
        assertTrue(ShadowDialog.getLatestDialog() instanceof TakingPictureDialog);
        assertTrue(idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals(activity.getString(R.string.common_save_successfully), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        // Exactly one image row with the relative path DCIM/Magnifier/ is expected in the media
        // store.
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.Images.Media.RELATIVE_PATH + " = ?", new String[]{"DCIM/Magnifier/"}, null)) {
            assertNotNull(cursor);
            assertEquals(1, cursor.getCount());
        }
    }

    @Test
    public void takePictureRefusedInVideoModeOrPausedAndFailedSaveSaysSo() {
        prefs.setFocusMode(1);
        open();
        // Focus mode 1 was saved before opening, so the screen is in video mode and refuses the
        // picture with a toast.
        click(R.id.take_picture_view);
        assertEquals(activity.getString(R.string.main_can_not_take_picture_in_video_mode), ShadowToast.getTextOfLatestToast());

        prefs.setFocusMode(0);
        click(R.id.play_pause_view);
        // The pause click comes before this attempt, so the expected refusal is the paused one;
        // neither refusal showed the progress dialog.
        click(R.id.take_picture_view);
        assertEquals(activity.getString(R.string.main_can_not_take_picture_in_paused_mode), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // A null result is reported as a failed save.
        cameraListener().onPictureTaken(null);
        assertEquals(activity.getString(R.string.common_save_failed), ShadowToast.getTextOfLatestToast());

        // A write that fails after the media store row, or before Android Q the file, was created
        // leaves neither, opens no preview and says so.
        PictureResult noBytes = ReflectionHelpers.callConstructor(PictureResult.class, ReflectionHelpers.ClassParameter
                .from(PictureResult.Stub.class, ReflectionHelpers.callConstructor(PictureResult.Stub.class)));
        // Clears earlier starts so the null check below sees only what the failed saves start.
        shadowOf(activity).clearNextStartedActivities();
        // The first failed save runs at the test's default SDK level and must leave no media store
        // row.
        cameraListener().onPictureTaken(noBytes);
        assertEquals(activity.getString(R.string.common_save_failed), ShadowToast.getTextOfLatestToast());
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }
        // SDK_INT set to Android P sends the next save down the path taken before Android Q, which
        // writes to PictureFileUtils.getSaveDirectory().
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        cameraListener().onPictureTaken(noBytes);
        assertEquals(activity.getString(R.string.common_save_failed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The directory must exist, since list() is called on it, and must hold no files, so no
        // part-written file is left.
        assertEquals(0, new File(PictureFileUtils.getSaveDirectory()).list().length);
    }

    @Test
    public void picturesSettingsAndBackButtons() {
        open();
        shadowOf(activity).clearNextStartedActivities();
        click(R.id.pictures_view);
        // Each button starts its own screen: the pictures list, then settings.
        assertEquals(PicturesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(R.id.settings_view);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(R.id.back_view);
        // The back button finishes the main screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resumeShowsBannerThenPaywallOncePerProcess() {
        open();
        // No pro flag is saved, so the first resume shows the ad layout, whose first child reads
        // "Ad", and opens ProActivity.
        assertTrue(shown(R.id.ad_layout));
        assertEquals("Ad", ((TextView) ((android.view.ViewGroup) activity.findViewById(R.id.ad_layout)).getChildAt(0)).getText());
        assertEquals(ProActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A second resume in the same process opens nothing, because StartupHelper already
        // recorded this application.
        controller.pause().resume();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
