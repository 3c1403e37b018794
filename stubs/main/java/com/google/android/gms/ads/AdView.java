/*
 * Stand-in for the Google Mobile Ads SDK, which the registry does not serve. Nothing goes to the
 * network: a banner is a plain block with the word "Ad", and a full-screen ad shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A banner slot: loadAd turns it into a grey block reading "Ad" of the requested size and reports
 * onAdLoaded on the main looper.
 */
public class AdView extends TextView {

    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        float density = getResources().getDisplayMetrics().density;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (adSize.getHeight() * density)));
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.DKGRAY);
        post(() -> {
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    /** After this, a load still pending reports nothing. */
    public void destroy() {
        adListener = null;
    }
}
