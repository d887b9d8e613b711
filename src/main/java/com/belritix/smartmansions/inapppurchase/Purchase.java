package com.belritix.smartmansions.inapppurchase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app item the billing service reports as bought, read from its signed purchase data.
 */
public class Purchase {

    private final String mSku;
    private final String mDeveloperPayload;

    /**
     * @param purchaseData the purchase data JSON of the billing service
     */
    public Purchase(String purchaseData) throws JSONException {
        JSONObject json = new JSONObject(purchaseData);
        // getString throws JSONException when productId is absent, so every Purchase has a SKU.
        mSku = json.getString("productId");
        // optString does not throw when developerPayload is absent, unlike getString above.
        mDeveloperPayload = json.optString("developerPayload");
    }

    public String getSku() {
        return mSku;
    }

    /**
     * @return the text the app sent along when it started the purchase
     */
    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }
}
