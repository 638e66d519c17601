/*
 * Two outcomes: a new purchase, and whether premium was already owned.
 */
package com.ralmeren.fondo.util;

/**
 * Result of the premium purchase made through InAppPurchaseManager.
 */
public interface PurchaseListener {

    void onPurchased(boolean premium);

    void onAlreadyOwned(boolean alreadyOwned);
}
