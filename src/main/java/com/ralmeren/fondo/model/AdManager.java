/*
 * Wraps one native express ad view per list slot; loadBanner builds a fresh view with the shared
 * adSize and the list unit id, then starts its request.
 */
package com.ralmeren.fondo.model;

import android.app.Activity;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.ralmeren.fondo.network.AdUnit;
import com.ralmeren.fondo.util.Utils;

/**
 * An ad slot in the explore and popular lists. Its ad view is made on the slot's first bind.
 */
public final class AdManager {

    /**
     * Static, so every slot shares it and loadBanner reads it; it must be set before the first
     * load, and nothing here sets it.
     */
    public static AdSize adSize;

    private NativeExpressAdView adView;

    public NativeExpressAdView getAdView() {
        return adView;
    }

    public void loadBanner(Activity activity) {
        adView = new NativeExpressAdView(activity);
        adView.setAdSize(adSize);
        adView.setAdUnitId(AdUnit.LIST.getUnitId());
        adView.loadAd(Utils.buildAdRequest());
    }
}
