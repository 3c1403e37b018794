/*
 * Stand-in for the Google Mobile Ads SDK, which the registry does not serve. Nothing goes to the
 * network: a banner is a plain block with the word "Ad", and a full-screen ad shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A banner size in dp.
 */
public class AdSize {

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The full width given, 50dp high, as a phone's anchored banner. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, 50);
    }

    public int getHeight() {
        return height;
    }
}
