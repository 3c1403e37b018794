package com.jalrazo.magnifyingglass.magnifier.util.screen;

import android.util.DisplayMetrics;

import com.jalrazo.magnifyingglass.magnifier.MagnifierApplication;

public class ScreenUtils {

    private static DisplayMetrics metrics() {
        return MagnifierApplication.getInstance().getResources().getDisplayMetrics();
    }

    /**
     * Screen width in pixels.
     */
    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    /**
     * Rounds to the nearest pixel, e.g. 15dp at density 3 gives 45.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * metrics().density + 0.5f);
    }
}
