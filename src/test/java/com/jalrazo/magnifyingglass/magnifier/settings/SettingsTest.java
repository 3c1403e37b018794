/*
 * Robolectric tests that change settings on the settings screen and check where each choice lands:
 * in AppPrefs, in the row labels, and on the main screen's CameraView. They also check the
 * more-apps page, the share and contact chooser intents, the ad banner and the rating prompt.
 * Screens are driven through ActivityController. openMain waits for the camera to open, and
 * openSettingsFromMain builds SettingsActivity from the intent the main screen's button started,
 * so a choice travels the app's own path. choose idles the looper after tapping, so posted work
 * runs before the asserts, and destroyScreens tears down whichever screens a test opened.
 */
package com.jalrazo.magnifyingglass.magnifier.settings;

import static com.jalrazo.magnifyingglass.magnifier.TestSupport.idle;
import static com.jalrazo.magnifyingglass.magnifier.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalrazo.magnifyingglass.magnifier.MagnifierApplication;
import com.jalrazo.magnifyingglass.magnifier.R;
import com.jalrazo.magnifyingglass.magnifier.TestSupport;
import com.jalrazo.magnifyingglass.magnifier.main.MainActivity;
import com.jalrazo.magnifyingglass.magnifier.moreapps.MoreAppsActivity;
import com.jalrazo.magnifyingglass.magnifier.rating.RatingDialog;
import com.jalrazo.magnifyingglass.magnifier.settings.state.SingleTapState;
import com.jalrazo.magnifyingglass.magnifier.standin.CameraDevice;
import com.jalrazo.magnifyingglass.magnifier.util.AppPrefs;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.controls.Mode;
import com.otaliastudios.cameraview.gesture.Gesture;
import com.otaliastudios.cameraview.gesture.GestureAction;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Both are singletons. Tests write preferences before opening a screen, so the screen reads
     * the written values when it is created.
     */
    private final AppPrefs prefs = AppPrefs.getInstance();
    private final MagnifierApplication app = MagnifierApplication.getInstance();
    /**
     * Stays null unless a test opens that screen; destroyScreens checks for null before tearing it
     * down.
     */
    private ActivityController<MainActivity> main;
    private ActivityController<SettingsActivity> settings;

    private void openMain() {
        TestSupport.installDevices();
        TestSupport.grantCamera();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // The camera opens asynchronously. idleUntil reports whether the condition came true, so
        // the test fails here rather than later asserting camera state on a closed camera.
        assertTrue(idleUntil(() -> camera().isOpened()));
    }

    private CameraView camera() {
        return main.get().findViewById(R.id.camera_view);
    }

    /** Opens settings from the main screen's settings button. */
    private void openSettingsFromMain() {
        // Clears intents started earlier, so the intent read below is the one the settings click
        // started.
        shadowOf(main.get()).clearNextStartedActivities();
        main.get().findViewById(R.id.settings_view).performClick();
        settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
    }

    private SettingsActivity openSettings() {
        settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        return settings.get();
    }

    private String label(int id) {
        return ((TextView) settings.get().findViewById(id)).getText().toString();
    }

    /** Taps the row, checks its popup shows and taps the option in it. */
    private PopupWindow choose(int rowId, int optionId) {
        settings.get().findViewById(rowId).performClick();
        // Popup windows are tracked on the application's shadow. This takes the most recent one,
        // which is the popup the row tap just opened.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(optionId).performClick();
        idle();
        return popup;
    }

    /** Destroyed so no later test's bus event reaches them. */
    @After
    public void destroyScreens() {
        if (settings != null) {
            settings.pause().stop().destroy();
        }
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    /**
     * Returns the intent wrapped inside the ACTION_CHOOSER intent, taken from EXTRA_INTENT with
     * the typed getParcelableExtra overload.
     */
    private Intent chooserTarget(int rowId) {
        settings.get().findViewById(rowId).performClick();
        Intent chooser = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    }

    @Test
    public void showsSavedSettings() {
        // Each value 1 is expected to show as video, sound on and tap to focus, as the asserts
        // below require.
        prefs.setFocusMode(1);
        prefs.setCameraSound(1);
        prefs.setSingleTap(1);
        openSettings();
        assertEquals(app.getString(R.string.settings_focus_mode_video), label(R.id.focus_mode_view));
        assertEquals(app.getString(R.string.settings_camera_sound_on), label(R.id.camera_sound_view));
        assertEquals(app.getString(R.string.settings_single_tap_focus), label(R.id.single_tap_view));
    }

    @Test
    public void singleTapLabelChangesOnlyForNoneAndFocus() {
        // Per the test name, only none and focus set a label. Value 2 leaves the label empty both
        // when the screen opens and after a SingleTapState(2) event is posted.
        prefs.setSingleTap(2);
        openSettings();
        assertEquals("", label(R.id.single_tap_view));
        new SingleTapState(2).post();
        assertEquals("", label(R.id.single_tap_view));
    }

    /** Leaves the main screen for settings, as the settings button does. */
    private void leaveMainForSettings() {
        openSettingsFromMain();
        // Pauses and stops the main screen, as Android does when settings covers it. backToMain
        // reverses this with restart, start and resume.
        main.pause().stop();
    }

    /** Closes settings and comes back to the main screen, which opens the camera again. */
    private void backToMain() {
        // Finished and destroyed here, then set to null so that destroyScreens does not destroy it
        // a second time.
        settings.get().finish();
        settings.pause().stop().destroy();
        settings = null;
        // Resuming the main screen opens the camera again, and the wait below lets the mode saved
        // in settings be applied before it is read.
        main.restart().start().resume();
        assertTrue(idleUntil(() -> camera().isOpened()));
    }

    @Test
    public void videoModeChosenInSettingsReachesBoundMainCameraAndPictureModeComesBack() {
        openMain();
        CameraDevice.bindPreview(camera());
        leaveMainForSettings();
        PopupWindow popup = choose(R.id.focus_mode_layout, R.id.video_view);
        // Video mode is stored as 1 and picture mode as the other choice. The popup closes once an
        // option is tapped.
        assertEquals(1, prefs.getFocusMode());
        assertFalse(popup.isShowing());
        assertEquals(app.getString(R.string.settings_focus_mode_video), label(R.id.focus_mode_view));
        backToMain();
        assertEquals(Mode.VIDEO, camera().getMode());
        main.get().findViewById(R.id.take_picture_view).performClick();
        // In video mode the take-picture button does not capture; it only shows this toast.
        assertEquals(app.getString(R.string.main_can_not_take_picture_in_video_mode), ShadowToast.getTextOfLatestToast());

        leaveMainForSettings();
        choose(R.id.focus_mode_layout, R.id.picture_view);
        backToMain();
        assertEquals(Mode.PICTURE, camera().getMode());
        main.get().findViewById(R.id.take_picture_view).performClick();
        String saved = app.getString(R.string.common_save_successfully);
        // Saving a picture finishes asynchronously, so the test waits until the latest toast
        // becomes the success text.
        assertTrue(idleUntil(() -> saved.equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void cameraSoundOnChosenInSettingsReachesMainCamera() {
        openMain();
        // The main screen is not paused here, so the sound choice must reach the live CameraView
        // while settings is open.
        openSettingsFromMain();
        PopupWindow popup = choose(R.id.camera_sound_layout, R.id.on_view);
        assertEquals(1, prefs.getCameraSound());
        assertFalse(popup.isShowing());
        assertEquals(app.getString(R.string.settings_camera_sound_on), label(R.id.camera_sound_view));
        assertTrue(camera().getPlaySounds());
    }

    @Test
    public void singleTapFocusChosenInSettingsReachesMainCamera() {
        openMain();
        openSettingsFromMain();
        PopupWindow popup = choose(R.id.single_tap_layout, R.id.focus_view);
        assertEquals(1, prefs.getSingleTap());
        assertFalse(popup.isShowing());
        assertEquals(app.getString(R.string.settings_single_tap_focus), label(R.id.single_tap_view));
        // Choosing tap to focus must map the TAP gesture to AUTO_FOCUS on the main camera.
        assertEquals(GestureAction.AUTO_FOCUS, camera().getGestureAction(Gesture.TAP));
    }

    @Test
    public void moreAppsRowsOpenTheirStorePagesAndBackCloses() {
        openSettings().findViewById(R.id.more_apps_layout).performClick();
        Intent next = shadowOf(settings.get()).getNextStartedActivity();
        // More apps starts MoreAppsActivity by explicit component. That page is then built from
        // the same intent.
        assertEquals(MoreAppsActivity.class.getName(), next.getComponent().getClassName());
        Activity moreApps = Robolectric.buildActivity(MoreAppsActivity.class, next).setup().get();
        int[][] rows = {
                {R.id.photo_collage_layout, R.string.photo_collage_package_name},
                {R.id.flashlight_layout, R.string.flashlight_package_name},
                {R.id.led_banner_layout, R.string.led_banner_package_name},
                {R.id.sound_meter_layout, R.string.sound_meter_package_name},
                {R.id.currency_converter_layout, R.string.currency_converter_package_name},
                {R.id.qr_scanner_layout, R.string.qr_scanner_package_name},
                {R.id.unit_converter_layout, R.string.unit_converter_package_name}};
        for (int[] row : rows) {
            moreApps.findViewById(row[0]).performClick();
            Intent store = shadowOf(moreApps).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=" + app.getString(row[1]), store.getDataString());
        }
        moreApps.findViewById(R.id.back_view).performClick();
        // The back view finishes the page rather than starting anything.
        assertTrue(moreApps.isFinishing());
    }

    @Test
    public void contactUsOffersEmailThroughChooser() {
        openSettings();
        Intent email = chooserTarget(R.id.contact_us_layout);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        // The SENDTO data must equal the email string resource exactly as stored.
        assertEquals(app.getString(R.string.email), email.getDataString());
    }

    @Test
    public void shareOffersAppTextThroughChooser() {
        openSettings();
        Intent share = chooserTarget(R.id.share_layout);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(app.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(app.getString(R.string.settings_share_message), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void bannerShowsForFreeUserOnceLoaded() {
        View adRoot = openSettings().findViewById(R.id.ad_root_layout);
        // The banner load is reported through posted work, so the looper is idled before
        // visibility is checked.
        idle();
        assertEquals(View.VISIBLE, adRoot.getVisibility());
        TextView banner = (TextView) ((ViewGroup) settings.get().findViewById(R.id.ad_layout)).getChildAt(0);
        // The banner placed as the first child of ad_layout is a TextView that reads "Ad".
        assertEquals("Ad", banner.getText().toString());
        // The pro upsell row stays hidden for a free user too, even while the banner shows.
        assertEquals(View.GONE, settings.get().findViewById(R.id.pro_layout).getVisibility());
    }

    @Test
    public void proUserSeesNoBanner() {
        idle(); // billing's start-up check answers first, so pro is not reset below
        prefs.setSubscriptionPurchased(true);
        View adRoot = openSettings().findViewById(R.id.ad_root_layout);
        idle();
        // With the subscription flag set, the whole ad area stays gone after idling, not just the
        // banner.
        assertEquals(View.GONE, adRoot.getVisibility());
        assertEquals(View.GONE, settings.get().findViewById(R.id.pro_layout).getVisibility());
    }

    @Test
    public void ratingPromptComesOnSecondOpen() {
        openMain();
        // The first open of the main screen shows no rating dialog; the pause and resume below
        // count as the second open.
        assertFalse(ShadowDialog.getLatestDialog() instanceof RatingDialog);
        main.pause().resume();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RatingDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void ratingPromptReturnsAfterADayUnlessRated() {
        // One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
        long day = 24 * 3600 * 1000L;
        // Backdates the shown time to one minute short of a day, so opening the main screen must
        // not prompt.
        prefs.setRatingShownTime(System.currentTimeMillis() - day + 60_000);
        openMain();
        assertFalse(ShadowDialog.getLatestDialog() instanceof RatingDialog);
        // One minute past a day is enough to prompt on the next resume.
        prefs.setRatingShownTime(System.currentTimeMillis() - day - 60_000);
        main.pause().resume();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof RatingDialog);
        // Once rated, an expired shown time brings no new dialog, so the latest dialog is still
        // the same instance as before.
        prefs.setRated(true);
        prefs.setRatingShownTime(System.currentTimeMillis() - day - 60_000);
        main.pause().resume();
        assertSame(shown, ShadowDialog.getLatestDialog());
    }
}
