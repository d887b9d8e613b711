package com.belritix.smartmansions.inapppurchase;

/**
 * Told when a tour purchase that it started is over, whether or not the tour was bought, so it
 * can show the tours' new state.
 */
public interface InAppPurchaseCallback {

    /**
     * Carries no result, so the listener has to read the tours' state again.
     */
    void onPurchaseFinished();
}
