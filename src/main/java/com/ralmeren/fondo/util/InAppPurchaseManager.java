/*
 * Owns one BillingProcessor bound to the given activity and passes its callbacks on to a
 * PurchaseListener. purchase starts the store flow for the single premium product. The store's
 * answer comes back through the activity's onActivityResult, which must hand it to
 * handleActivityResult before onProductPurchased can fire.
 */
package com.ralmeren.fondo.util;

import android.app.Activity;
import android.content.Intent;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

/**
 * The premium purchase, through the Play Store's in-app billing. Results go to the
 * PurchaseListener.
 */
public final class InAppPurchaseManager implements BillingProcessor.IBillingHandler {

    /**
     * The app's licence key from the Play Console goes here.
     */
    private static final String LICENSE_KEY = "YOUR_PLAY_LICENSE_KEY";
    /**
     * The only product this class buys or checks.
     */
    private static final String PREMIUM_PRODUCT_ID = "fondo_premium";

    private final Activity activity;
    private final PurchaseListener listener;
    private final BillingProcessor billingProcessor;

    public InAppPurchaseManager(Activity activity, PurchaseListener listener) {
        this.activity = activity;
        this.listener = listener;
        billingProcessor = new BillingProcessor(activity, LICENSE_KEY, this);
    }

    public void purchase() {
        billingProcessor.purchase(activity, PREMIUM_PRODUCT_ID);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // True when billing claimed the result, so the activity can skip its own handling of that
        // request code.
        return billingProcessor.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // Reports true only when the bought product is the premium one; any other product id gives
        // false.
        listener.onPurchased(PREMIUM_PRODUCT_ID.equals(productId));
    }

    /**
     * Runs once the owned purchases have been read back from the store.
     */
    @Override
    public void onPurchaseHistoryRestored() {
        // isPurchased checks the restored purchases, so this tells whether premium was bought
        // before.
        listener.onAlreadyOwned(billingProcessor.isPurchased(PREMIUM_PRODUCT_ID));
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
    }

    @Override
    public void onBillingInitialized() {
    }
}
