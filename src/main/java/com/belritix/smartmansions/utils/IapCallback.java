package com.belritix.smartmansions.utils;

import com.belritix.smartmansions.inapppurchase.Inventory;
import com.belritix.smartmansions.inapppurchase.Purchase;

/**
 * Hears how in-app billing went: its set-up, the query of what the user owns, and purchases.
 */
public interface IapCallback {

    /** Billing could not be set up; nothing can be bought. */
    void onIapInitializationFailed();

    /** Billing is set up but what the user owns could not be read. */
    void onIapQueryFailed();

    /** Billing is set up; the inventory holds what the user owns. */
    void onIapQuerySuccess(Inventory inventory);

    /** A purchase did not go through, or its purchase data failed verification. */
    void onIapPurchaseFailed();

    /** A purchase went through and its purchase data was verified. */
    void onIapPurchaseSuccess(Purchase purchase);
}
