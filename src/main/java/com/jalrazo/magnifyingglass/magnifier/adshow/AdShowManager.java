/*
 * Requests a full-screen ad each time showAd is called and, once the load succeeds, shows it on
 * the activity that asked. The single shared instance holds no state, so every call starts a new
 * load.
 */
package com.jalrazo.magnifyingglass.magnifier.adshow;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Loads a full-screen ad and shows it on the activity that asked, once it has loaded.
 */
public class AdShowManager {

    private static AdShowManager instance;

    public static synchronized AdShowManager getInstance() {
        if (instance == null) {
            instance = new AdShowManager();
        }
        return instance;
    }

    public void showAd(Activity activity) {
        // Only onAdLoaded is overridden, so when a load does not succeed, nothing is shown and
        // nothing is reported to the caller.
        InterstitialAd.load(activity, "YOUR_INTERSTITIAL_AD_UNIT_ID", new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        interstitialAd.show(activity);
                    }
                });
    }
}
