package com.belritix.smartmansions.inapppurchase;

/**
 * Buys tours for the screens that list them.
 */
public interface InAppPurchaseHandler {

    /**
     * Starts the purchase of a tour of a mansion; the callback hears when it is over.
     */
    void buyTour(String mansionId, String tourName, InAppPurchaseCallback purchaseCallback);
}
