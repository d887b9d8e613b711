package com.belritix.smartmansions.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.InAppBillingService;
import com.belritix.smartmansions.inapppurchase.Inventory;
import com.belritix.smartmansions.inapppurchase.Purchase;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Tour purchases through Google Play's in-app billing (version 3). Set-up reads the app's public
 * key and asks the billing service which items the user owns; a purchase opens the Play purchase
 * screen for a result, which the activity hands back through {@link #handleActivityResult}.
 * Purchase data counts only when its signature checks out with the public key. Every outcome
 * goes to the {@link IapCallback}.
 */
public class IapHelper {
    private static final String TAG = IapHelper.class.getSimpleName();

    private static final int BILLING_API_VERSION = 3;

    /** The request code of the purchase screen; activities pass results with it back here. */
    private static final int PURCHASE_REQUEST_CODE = 10001;

    private final Activity mActivity;
    private final IapCallback mCallback;
    private PublicKey mPublicKey;
    private boolean mSetupDone;

    public IapHelper(Activity activity, IapCallback callback) {
        mActivity = activity;
        mCallback = callback;
    }

    /**
     * Sets billing up and then queries what the user owns; the callback hears of either failing,
     * or gets the inventory.
     * @param base64PublicKey the app's RSA public key (X.509, Base64) that signs purchase data
     */
    public void initInAppPurchase(String base64PublicKey) {
        try {
            // Base64.decode throws IllegalArgumentException on bad input, so it fails set-up like
            // a bad key does.
            mPublicKey = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            FileLog.e(TAG, "Invalid public key for in-app billing", e);
            mCallback.onIapInitializationFailed();
            return;
        }
        // Only one-time in-app items, not subscriptions, are checked and used throughout.
        int response = InAppBillingService.isBillingSupported(BILLING_API_VERSION,
                mActivity.getPackageName(), InAppBillingService.ITEM_TYPE_INAPP);
        if (response != InAppBillingService.BILLING_RESPONSE_RESULT_OK) {
            FileLog.d(TAG, "In-app billing not supported, response " + response);
            mCallback.onIapInitializationFailed();
            return;
        }
        // Set before the query, so purchases can be made even when the query fails.
        mSetupDone = true;
        queryInventory();
    }

    /**
     * Owned items whose signature does not check out are left out of the inventory.
     */
    private void queryInventory() {
        Bundle owned = InAppBillingService.getPurchases(BILLING_API_VERSION,
                mActivity.getPackageName(), InAppBillingService.ITEM_TYPE_INAPP);
        if (owned.getInt(InAppBillingService.RESPONSE_CODE) != InAppBillingService.BILLING_RESPONSE_RESULT_OK) {
            mCallback.onIapQueryFailed();
            return;
        }
        // The two lists match by index: the i-th signature is for the i-th purchase data.
        List<String> dataList = owned.getStringArrayList(InAppBillingService.INAPP_PURCHASE_DATA_LIST);
        List<String> signatureList = owned.getStringArrayList(InAppBillingService.INAPP_DATA_SIGNATURE_LIST);
        List<Purchase> purchases = new ArrayList<>();
        try {
            for (int i = 0; i < dataList.size(); i++) {
                // A wrong signature drops only that item, while unreadable data fails the whole
                // query.
                if (isSignatureValid(dataList.get(i), signatureList.get(i))) {
                    purchases.add(new Purchase(dataList.get(i)));
                } else {
                    FileLog.d(TAG, "Owned item with a wrong signature left out: " + dataList.get(i));
                }
            }
        } catch (JSONException e) {
            FileLog.e(TAG, "Unreadable purchase data", e);
            mCallback.onIapQueryFailed();
            return;
        }
        mCallback.onIapQuerySuccess(new Inventory(purchases));
    }

    /**
     * @return this helper, which takes purchase results, once billing is set up; null before
     * that, after a failed set-up and after {@link #onDestroy()}
     */
    public IapHelper getHelper() {
        return mSetupDone ? this : null;
    }

    /**
     * Opens the purchase screen for the SKU with request code 10001; the activity must pass the
     * result to {@link #handleActivityResult}.
     */
    public void onBuyTourButtonClicked(String sku) {
        if (!mSetupDone) {
            FileLog.d(TAG, "Purchase of " + sku + " without billing set up");
            mCallback.onIapPurchaseFailed();
            return;
        }
        Bundle buy = InAppBillingService.getBuyIntent(mActivity, BILLING_API_VERSION,
                mActivity.getPackageName(), sku, InAppBillingService.ITEM_TYPE_INAPP, "");
        if (buy.getInt(InAppBillingService.RESPONSE_CODE) != InAppBillingService.BILLING_RESPONSE_RESULT_OK) {
            mCallback.onIapPurchaseFailed();
            return;
        }
        Intent buyIntent = buy.getParcelable(InAppBillingService.BUY_INTENT);
        // The answer goes to the activity's onActivityResult, not here.
        mActivity.startActivityForResult(buyIntent, PURCHASE_REQUEST_CODE);
    }

    /**
     * Takes the result of the purchase screen: the purchase succeeds only when the screen
     * answered OK with purchase data whose signature checks out.
     * @return true when the result was the purchase screen's, false for any other request code
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PURCHASE_REQUEST_CODE) {
            return false;
        }
        // A result without data counts as an error response.
        int response = data == null ? InAppBillingService.BILLING_RESPONSE_RESULT_ERROR
                : data.getIntExtra(InAppBillingService.RESPONSE_CODE, InAppBillingService.BILLING_RESPONSE_RESULT_ERROR);
        FileLog.d(TAG, "Purchase result " + resultCode + ", response " + response);
        // Both the screen's result and the billing response must be OK; a user who backs out gets
        // RESULT_CANCELED and fails here.
        if (resultCode == Activity.RESULT_OK && response == InAppBillingService.BILLING_RESPONSE_RESULT_OK) {
            String purchaseData = data.getStringExtra(InAppBillingService.INAPP_PURCHASE_DATA);
            String signature = data.getStringExtra(InAppBillingService.INAPP_DATA_SIGNATURE);
            if (isSignatureValid(purchaseData, signature)) {
                try {
                    mCallback.onIapPurchaseSuccess(new Purchase(purchaseData));
                    return true;
                } catch (JSONException e) {
                    FileLog.e(TAG, "Unreadable purchase data", e);
                }
            } else {
                FileLog.d(TAG, "Purchase with a wrong signature refused: " + purchaseData);
            }
        }
        mCallback.onIapPurchaseFailed();
        // True even on failure: the result was the purchase screen's and the callback has heard of
        // it.
        return true;
    }

    /**
     * Ends billing; no purchase can be made with this helper afterwards.
     */
    public void onDestroy() {
        // The public key is kept; only purchases and getHelper are shut off.
        mSetupDone = false;
    }

    private boolean isSignatureValid(String purchaseData, String signature) {
        // Missing data or signature fails without a check.
        if (TextUtils.isEmpty(purchaseData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(mPublicKey);
            verifier.update(purchaseData.getBytes(StandardCharsets.UTF_8));
            // A signature that is not valid Base64 throws IllegalArgumentException, which counts
            // as a wrong signature.
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            FileLog.e(TAG, "Signature check failed", e);
            return false;
        }
    }
}
