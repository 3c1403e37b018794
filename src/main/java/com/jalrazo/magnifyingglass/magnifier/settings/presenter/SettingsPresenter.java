/*
 * Drives the settings screen: it fills the labels from stored preferences, reacts to row clicks,
 * and refreshes labels when a setting's state object arrives. onItemClick routes view ids to
 * actions that open a popup, start another activity, or launch a send or share chooser. The popups
 * write AppPrefs and post state objects, which onCameraSoundState, onFocusModeState and
 * onSingleTapState turn into label text, while updateSettings rebuilds all labels from AppPrefs in
 * one pass. All screen access goes through the SettingsView held from construction.
 */
package com.jalrazo.magnifyingglass.magnifier.settings.presenter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.jalrazo.magnifyingglass.magnifier.MagnifierApplication;
import com.jalrazo.magnifyingglass.magnifier.R;
import com.jalrazo.magnifyingglass.magnifier.ad.manager.AdManager;
import com.jalrazo.magnifyingglass.magnifier.util.AppPrefs;
import com.jalrazo.magnifyingglass.magnifier.util.ErrorLogger;
import com.jalrazo.magnifyingglass.magnifier.moreapps.MoreAppsActivity;
import com.jalrazo.magnifyingglass.magnifier.pro.ProActivity;
import com.jalrazo.magnifyingglass.magnifier.pro.util.ProUtils;
import com.jalrazo.magnifyingglass.magnifier.settings.SettingsView;
import com.jalrazo.magnifyingglass.magnifier.settings.popup.CameraSoundPopup;
import com.jalrazo.magnifyingglass.magnifier.settings.popup.FocusModePopup;
import com.jalrazo.magnifyingglass.magnifier.settings.popup.SingleTapPopup;
import com.jalrazo.magnifyingglass.magnifier.settings.state.CameraSoundState;
import com.jalrazo.magnifyingglass.magnifier.settings.state.FocusModeState;
import com.jalrazo.magnifyingglass.magnifier.settings.state.SingleTapState;

public class SettingsPresenter {
    private SettingsView settingsView;

    public SettingsPresenter(final SettingsView settingsView) {
        this.settingsView = settingsView;
    }

    private void hideAdBanner() {
        if (ProUtils.isPro()) {
            settingsView.setProVisibility(View.GONE);
        } else {
            settingsView.setProVisibility(View.GONE);
        }
    }

    private void closeSettings() {
        settingsView.close();
    }

    /**
     * A new popup is built on each click, so its isShowing guard only covers this one instance; it
     * is anchored at offset 0,0 under the camera sound row.
     */
    private void showCameraSoundPopup() {
        CameraSoundPopup cameraSoundPopup = new CameraSoundPopup(settingsView.getActivity());
        cameraSoundPopup.showPopup(settingsView.getCameraSoundView(), 0, 0);
    }

    /**
     * The address comes from a string resource parsed as a Uri and sent with ACTION_SENDTO inside
     * a chooser; any exception from parsing or starting the activity is logged and the screen
     * stays open.
     */
    private void contactUs() {
        try {
            Uri uri = Uri.parse(MagnifierApplication.getInstance().getString(R.string.email));
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            settingsView.getActivity().startActivity(
                    Intent.createChooser(intent, MagnifierApplication.getInstance().getString(R.string.settings_send_to))
            );
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    private void showFocusModePopup() {
        FocusModePopup popup = new FocusModePopup(settingsView.getActivity());
        popup.showPopup(settingsView.getFocusModeView(), 0, 0);
    }

    private void openMoreApps() {
        MoreAppsActivity.start(settingsView.getActivity());
    }

    private void openPro() {
        ProActivity.start(settingsView.getActivity());
    }

    /**
     * Builds a plain-text share with the app name as subject and a fixed message as body, offered
     * through a chooser; failures are logged rather than thrown.
     */
    private void shareApp() {
        try {
            String shareSubjectText = MagnifierApplication.getInstance().getString(R.string.app_name);
            String shareBodyText = MagnifierApplication.getInstance().getString(R.string.settings_share_message);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, shareSubjectText);
            intent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
            settingsView.getActivity().startActivity(
                    Intent.createChooser(
                            intent,
                            MagnifierApplication.getInstance().getString(R.string.settings_share_to))
            );
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    private void showSingleTapPopup() {
        SingleTapPopup popup = new SingleTapPopup(settingsView.getActivity());
        popup.showPopup(settingsView.getSingleTapView(), 0, 0);
    }

    /**
     * Reads each stored setting and sets its label; for example focus mode 0 gives the picture
     * text and 1 gives the video text, while camera sound 0 gives off and any other value on.
     */
    public void updateSettings() {
        hideAdBanner();
        int focusMode = AppPrefs.getInstance().getFocusMode();
        if (focusMode == 0) {
            settingsView.setFocusModeText(MagnifierApplication.getInstance().getString(R.string.settings_focus_mode_picture));
        } else {
            settingsView.setFocusModeText(MagnifierApplication.getInstance().getString(R.string.settings_focus_mode_video));
        }
        int cameraSound = AppPrefs.getInstance().getCameraSound();
        if (cameraSound == 0) {
            settingsView.setCameraSoundText(MagnifierApplication.getInstance().getString(R.string.settings_camera_sound_off));
        } else {
            settingsView.setCameraSoundText(MagnifierApplication.getInstance().getString(R.string.settings_camera_sound_on));
        }
        int singleTap = AppPrefs.getInstance().getSingleTap();
        // Single tap only has labels for 0 and 1; a stored 2 would leave whatever text the view
        // already had.
        if (singleTap == 0) {
            settingsView.setSingleTapText(MagnifierApplication.getInstance().getString(R.string.settings_single_tap_none));
        } else if (singleTap == 1) {
            settingsView.setSingleTapText(MagnifierApplication.getInstance().getString(R.string.settings_single_tap_focus));
        }

        // The ad is requested only when AdManager allows it; this runs after the labels are set.
        if (AdManager.canShowAd()) {
            settingsView.showAd();
        }
    }

    /**
     * For pro users the ad area is hidden on each resume, after the pro row's visibility is set.
     */
    public void onResume() {
        hideAdBanner();
        if (ProUtils.isPro()) {
            settingsView.hideAdRoot();
        }
    }

    /**
     * A null state is ignored; state 0 shows the off label and any other value the on label,
     * matching how updateSettings reads the stored preference.
     */
    public void onCameraSoundState(CameraSoundState cameraSoundState) {
        if (cameraSoundState != null) {
            if (cameraSoundState.getState() == 0) {
                settingsView.setCameraSoundText(MagnifierApplication.getInstance().getString(R.string.settings_camera_sound_off));
            } else {
                settingsView.setCameraSoundText(MagnifierApplication.getInstance().getString(R.string.settings_camera_sound_on));
            }
        }
    }

    public void onFocusModeState(FocusModeState focusModeState) {
        if (focusModeState != null) {
            if (focusModeState.getState() == 0) {
                settingsView.setFocusModeText(MagnifierApplication.getInstance().getString(R.string.settings_focus_mode_picture));
            } else {
                settingsView.setFocusModeText(MagnifierApplication.getInstance().getString(R.string.settings_focus_mode_video));
            }
        }
    }

    /**
     * Only 0 and 1 change the label, so an unknown value leaves the current text in place.
     */
    public void onSingleTapState(SingleTapState singleTapState) {
        if (singleTapState != null) {
            if (singleTapState.getState() == 0) {
                settingsView.setSingleTapText(MagnifierApplication.getInstance().getString(R.string.settings_single_tap_none));
            } else if (singleTapState.getState() == 1) {
                settingsView.setSingleTapText(MagnifierApplication.getInstance().getString(R.string.settings_single_tap_focus));
            }
        }
    }

    /**
     * Maps the clicked view id to its action; ids not listed here do nothing.
     */
    public void onItemClick(int rId) {
        switch (rId) {
            case R.id.back_view:
                closeSettings();
                break;
            case R.id.camera_sound_layout:
                showCameraSoundPopup();
                break;
            case R.id.contact_us_layout:
                contactUs();
                break;
            case R.id.focus_mode_layout:
                showFocusModePopup();
                break;
            case R.id.more_apps_layout:
                openMoreApps();
                break;
            case R.id.pro_layout:
                openPro();
                break;
            case R.id.share_layout:
                shareApp();
                break;
            case R.id.single_tap_layout:
                showSingleTapPopup();
                break;
        }
    }
}
