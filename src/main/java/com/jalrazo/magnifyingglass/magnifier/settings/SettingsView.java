/*
 * The settings screen provides these to its presenter: row texts and pro-row visibility, the row
 * views and the Activity, closing, and showing or hiding the banner area.
 */
package com.jalrazo.magnifyingglass.magnifier.settings;

import android.app.Activity;
import android.view.View;

public interface SettingsView {

    void setSingleTapText(String text);

    void setProVisibility(int visibility);

    View getFocusModeView();

    void close();

    void showAd();

    void hideAdRoot();

    View getCameraSoundView();

    View getSingleTapView();

    void setCameraSoundText(String text);

    void setFocusModeText(String text);

    Activity getActivity();
}
