package com.jalrazo.magnifyingglass.magnifier.ad.manager;

import com.jalrazo.magnifyingglass.magnifier.pro.util.ProUtils;

public class AdManager {

    /**
     * Ads are shown exactly to users who are not pro.
     */
    public static boolean canShowAd() {
        return !ProUtils.isPro();
    }
}
