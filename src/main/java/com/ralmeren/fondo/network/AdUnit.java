/*
 * Enumerates the ad placements, each carrying the unit identifier string that getUnitId returns.
 */
package com.ralmeren.fondo.network;

public enum  AdUnit {

    AD_APP_ID("YOUR_ADMOB_APP_ID"),

    LIST("YOUR_LIST_AD_UNIT_ID"),

    DETAIL("YOUR_DETAIL_AD_UNIT_ID"),

    INTERSTITIAL("YOUR_INTERSTITIAL_AD_UNIT_ID"),

    BANNER("ca-app-pub-3940256099942544/6300978111");

    String unitId;

    AdUnit(String unitId) {
        this.unitId = unitId;
    }

    public String getUnitId() {
        return unitId;
    }
}
