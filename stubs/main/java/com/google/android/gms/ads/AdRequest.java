/*
 * Stand-in for the Google Mobile Ads SDK, which the registry does not serve. Nothing goes to the
 * network: a banner is a plain block with the word "Ad", and a full-screen ad shows nothing.
 */
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
