package com.jalrazo.magnifyingglass.magnifier.pro.util;

import com.jalrazo.magnifyingglass.magnifier.utils.AppPrefs;

public class ProUtils {
    /**
     * True if either the one-time purchase flag or the subscription flag is set in AppPrefs.
     */
    public static boolean isPro() {
        boolean inappBought = AppPrefs.getInstance().isInappBought();
        boolean subscriptionBought = AppPrefs.getInstance().isSubscriptionBought();
        return inappBought || subscriptionBought;
    }
}
