// Stand-in for Google Mobile Ads' interstitial: never loaded, shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest request) {
    }

    /**
     * Always false, unlike a loaded real ad.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
