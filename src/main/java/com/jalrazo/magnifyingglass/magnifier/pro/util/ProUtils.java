/*
 * Treats the user as pro when the stored preferences record either an in-app purchase or a
 * subscription purchase.
 */
package com.jalrazo.magnifyingglass.magnifier.pro.util;

import com.jalrazo.magnifyingglass.magnifier.util.AppPrefs;

public class ProUtils {
    public static boolean isPro() {
        boolean inappBought = AppPrefs.getInstance().isInappPurchased();
        boolean subscriptionBought = AppPrefs.getInstance().isSubscriptionPurchased();
        return inappBought || subscriptionBought;
    }
}
