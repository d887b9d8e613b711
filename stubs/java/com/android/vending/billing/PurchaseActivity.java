package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Play Store's purchase screen of in-app billing version 3, started from the
 * intent of {@link InAppBillingService#getBuyIntent}. No payment can be taken here, so it answers
 * at once: for a SKU a test made owned, the signed purchase data; for any other, the purchase
 * fails unpaid with {@link InAppBillingService#BILLING_RESPONSE_RESULT_ERROR}.
 */
public class PurchaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        String sku = request.getStringExtra(InAppBillingService.EXTRA_SKU);
        Intent result = new Intent();
        if (InAppBillingService.isOwned(sku)) {
            String data = InAppBillingService.purchaseData(sku,
                    request.getStringExtra(InAppBillingService.EXTRA_DEVELOPER_PAYLOAD));
            result.putExtra(InAppBillingService.RESPONSE_CODE, InAppBillingService.BILLING_RESPONSE_RESULT_OK)
                    .putExtra(InAppBillingService.INAPP_PURCHASE_DATA, data)
                    .putExtra(InAppBillingService.INAPP_DATA_SIGNATURE, InAppBillingService.sign(data));
        } else {
            result.putExtra(InAppBillingService.RESPONSE_CODE,
                    InAppBillingService.BILLING_RESPONSE_RESULT_ERROR);
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
