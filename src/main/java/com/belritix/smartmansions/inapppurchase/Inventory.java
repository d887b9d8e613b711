package com.belritix.smartmansions.inapppurchase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The in-app items the user owns, by SKU.
 */
public class Inventory {

    private final Map<String, Purchase> mPurchases = new HashMap<>();

    public Inventory(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            // A repeated SKU keeps the last purchase in the list; an empty list gives an empty
            // inventory.
            mPurchases.put(purchase.getSku(), purchase);
        }
    }

    /**
     * @return the purchase of the SKU, or null when it is not owned
     */
    public Purchase getPurchase(String sku) {
        return mPurchases.get(sku);
    }
}
