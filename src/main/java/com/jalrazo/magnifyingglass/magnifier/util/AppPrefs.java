/*
 * Keeps typed getters and setters over one private SharedPreferences file, "app_prefs", with each
 * pair tied to its own key. The file is looked up through MagnifierApplication.getInstance() on
 * every call, so the application's onCreate must have run before any call. Writes use apply(),
 * which updates the in-memory values at once and saves to disk in the background, so a get
 * straight after a set returns the new value. A key that was never written returns a fixed
 * default: 0 for most ints and false for every flag.
 */
package com.jalrazo.magnifyingglass.magnifier.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalrazo.magnifyingglass.magnifier.MagnifierApplication;

/**
 * The user's choices and the app's counters, kept in the app's SharedPreferences.
 */
public class AppPrefs {

    /**
     * Created when the class loads rather than on first use; it has no fields and reads everything
     * from the preferences file.
     */
    private static final AppPrefs instance = new AppPrefs();

    public static AppPrefs getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        // MODE_PRIVATE limits the file to this app.
        return MagnifierApplication.getInstance().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    private int getInt(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    private void putInt(String key, int value) {
        // Each put opens its own editor and applies it, so setting several values makes several
        // separate writes, not one combined edit.
        prefs().edit().putInt(key, value).apply();
    }

    /**
     * The default of false means that each panel flag, purchase flag and the rated flag starts off
     * for a new install.
     */
    private boolean getBoolean(String key) {
        return prefs().getBoolean(key, false);
    }

    private void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /** 0 is the back camera, 1 the front. */
    public int getCameraFacing() {
        return getInt("camera_facing", 0);
    }

    public void setCameraFacing(int facing) {
        putInt("camera_facing", facing);
    }

    /** 0 is off, 1 on. */
    public int getCameraSound() {
        return getInt("camera_sound", 0);
    }

    public void setCameraSound(int sound) {
        putInt("camera_sound", sound);
    }

    /** Integer.MIN_VALUE until an exposure is saved. */
    public int getExposure() {
        // Because this default differs from every ordinary exposure step, including 0, a caller
        // can tell "never saved" from a saved 0.
        return getInt("exposure", Integer.MIN_VALUE);
    }

    public void setExposure(int exposure) {
        putInt("exposure", exposure);
    }

    /** The camera mode: 0 is picture, 1 video. */
    public int getFocusMode() {
        return getInt("focus_mode", 0);
    }

    public void setFocusMode(int mode) {
        putInt("focus_mode", mode);
    }

    public int getOpenCount() {
        return getInt("open_count", 0);
    }

    public void setOpenCount(int count) {
        putInt("open_count", count);
    }

    /** Negative until the rating prompt has been shown. */
    public long getRatingShownTime() {
        // Stored as a long, unlike the other numbers, so that any stored value at or above zero
        // counts as shown.
        return prefs().getLong("rating_shown_time", -1L);
    }

    public void setRatingShownTime(long time) {
        prefs().edit().putLong("rating_shown_time", time).apply();
    }

    /** 0 is none, 1 focus. */
    public int getSingleTap() {
        return getInt("single_tap", 0);
    }

    public void setSingleTap(int singleTap) {
        putInt("single_tap", singleTap);
    }

    /** 0 auto, 1 incandescent, 2 fluorescent, 3 cloudy, 4 daylight. */
    public int getWhiteBalance() {
        return getInt("white_balance", 0);
    }

    public void setWhiteBalance(int whiteBalance) {
        putInt("white_balance", whiteBalance);
    }

    public int getZoom() {
        return getInt("zoom", 0);
    }

    public void setZoom(int zoom) {
        putInt("zoom", zoom);
    }

    public boolean isBrightnessPanelShown() {
        return getBoolean("brightness_panel_shown");
    }

    public void setBrightnessPanelShown(boolean shown) {
        putBoolean("brightness_panel_shown", shown);
    }

    public boolean isFilterPanelShown() {
        return getBoolean("filter_panel_shown");
    }

    public void setFilterPanelShown(boolean shown) {
        putBoolean("filter_panel_shown", shown);
    }

    public boolean isZoomPanelShown() {
        return getBoolean("zoom_panel_shown");
    }

    public void setZoomPanelShown(boolean shown) {
        putBoolean("zoom_panel_shown", shown);
    }

    /**
     * Kept separately from the subscription flag; the tests set this one to make
     * AdManager.canShowAd return false.
     */
    public boolean isInappPurchased() {
        return getBoolean("inapp_purchased");
    }

    public void setInappPurchased(boolean purchased) {
        putBoolean("inapp_purchased", purchased);
    }

    /**
     * The tests set this flag to keep StartupHelper from opening the Pro screen.
     */
    public boolean isSubscriptionPurchased() {
        return getBoolean("subscription_purchased");
    }

    public void setSubscriptionPurchased(boolean purchased) {
        putBoolean("subscription_purchased", purchased);
    }

    public boolean isRated() {
        return getBoolean("rated");
    }

    public void setRated(boolean rated) {
        putBoolean("rated", rated);
    }
}
