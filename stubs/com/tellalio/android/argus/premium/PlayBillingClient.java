// Stand-in for Google Play billing (the store's subscription purchase), which can't be had here.
// It sells nothing: every purchase answers unpaid, so the user stays on the free version.
package com.tellalio.android.argus.premium;

import android.app.Activity;

/**
 * Buys a subscription from the store.
 */
public class PlayBillingClient {

    /** The store's answer to one purchase. */
    public interface OnPurchaseFinished {
        void onPurchaseFinished(String productId, boolean paid);
    }

    public void purchase(Activity activity, String productId, OnPurchaseFinished listener) {
        listener.onPurchaseFinished(productId, false);
    }
}
