package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Google Play's in-app billing service, version 3 (the billing service of the Play
 * Store app, which no host here has). It answers in that service's terms: Bundles with a
 * RESPONSE_CODE, and purchase data as signed JSON (the SKU and the developer payload, which is
 * all the app reads of it). Billing is supported; the user owns nothing, and the purchase screen
 * ({@link PurchaseActivity}) can take no payment, so every purchase fails as unpaid. Only a
 * test's own call to {@link #setOwnedSkusForTest} makes SKUs owned: those are listed as owned,
 * and buying one completes.
 * <p>
 * Purchase data is signed with this stand-in's private key (SHA1withRSA). The app checks it with
 * the public key in its resources (R.string.app_public_key), which for this stand-in is:
 * <pre>
 * MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA/SJmXN/ob4G056Rmzhu/lNHkLZ1Tg9dLjcUBhuAqUZFqRU
 * 0YNBrep/WTa72wNvW7LIHtTPTa7fA9Uc9UydHzLNzyT7L77IxEFsNsQeeTJx3oz1JXROvqCx3eJ1tH/JcDbPztOQ2c
 * Whz7XuWzuPmauisGR4lMODl84DzXr/nJ2gKDBQVyvvkRMkQ6Pe8i0w/6bBJvL3a6pwnr0EQPgDQS1sPckrIQwYvkAa
 * UU6rQi0He3fKpmNi+WdTV0urC53uWxD3bHIsiTyrYeZ0fzYtwUlvcwIS/7gfcWa3sT5/upHwSuL8sjnqAyELLTnLt2
 * PV1/RDqXZibvFjrML3vAZ4ea1QIDAQAB
 * </pre>
 */
public final class InAppBillingService {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    public static final String ITEM_TYPE_INAPP = "inapp";

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String BUY_INTENT = "BUY_INTENT";
    public static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

    static final String EXTRA_SKU = "sku";
    static final String EXTRA_DEVELOPER_PAYLOAD = "developer_payload";

    /** PKCS#8 form of the key pair whose public half is given above. */
    private static final String PRIVATE_KEY =
            "MIISivPWSABTXebgwvcE1z8RYZZVJLSFLJtsfdMoQmUCDfSERMY6FbKh7+vxxjPqpFfGM5+V5jJy" +
            "nVOQ21wUwOWC0SqVeVxYBEd4Jv0w5BMdyxP40yzkqn6A5Bke2V3Ud5XV7vCx4LIMduxgfKYRa7pL" +
            "55MuSbrAOisD1+vFNd5pS4e0urTg/N56JSsaENcv8qF7+Sk2OgMVoNv4EJlpRLzs+ynaRgBYGGO+" +
            "+REbHYk13uXMF/bzGr1jlwtzWjxQFG+WVHKHz2xIhfIKo+CKpQEldCFTm6d1njG3T8K6LXO0gKyv" +
            "5bERmbnkxYBMvv3aU/Ex4EAZ4qXuT/dL5yTvnkPx+2gxQC8zjnMjqUIHrrEnl6S9WL4DFyqwCa6H" +
            "Oswgw0Hal7tCSeUYJOGLpjDFSY4b2TEPBgJpGrjtH8r99CPG4qaxKf7/U7qWw4AskBsFk+l7+CUF" +
            "CFvtVlVaupCE+iZthacNXVscArpT+pqpwdfkuuNqEhgd/gcezyuHSPvOZhSfBWrrENVhpZomANgu" +
            "URlloXxwF+rY6PeEaGXZ5vElN7jOxaKbk9CLVIK3NYtgFSuKBltjjloixQhsLjoFe9ombnpRV8eo" +
            "mlNqsHR3Kpb+NTIYrgEahb5tkxbmijQ8B7bzFxwdYVvD+kYuadu37q81fDMLk2gLFsnm/xXyHteW" +
            "9IjFoiMNHAM9Q5Pw323AN211+10eDkTFNKE2oUmtN4wjXv2kHe04Uz8CErPydWKFoKQ/45pPh/9T" +
            "uaSgr86YPblJLlwGTsR6yjfr78hvtZDxZqsDOBGKJ0X3UFIOeV2fyfmtk6/mvUGFt/RgIDVtxe2b" +
            "fFrGfAvCr6q0Aeu893JHg/V9UTakI9mjJUN5+eIU82HI2rzflbIb9Q/DdFy3pasIyUtgLJJN/HzM" +
            "NW0KRyQJmYTHmIV5XnicjPBhBK8D7KQMDFnlKJxm3dDj6p0sWY+wEf2051c+lnhfS/lKO/xZQRTj" +
            "SRyh0T6WEDtM2V72081VWfdw4U38fUxT6mN3tAPbNBB4F8otACkqenAJihFRaMTymKHKXdhDzJZx" +
            "qC9wJnLtFrKPlUHfQW2OhPFCwufY9QOAqWFGpMSkgbxIx9aIzOVSMtxYY6tECoqQ7DJu7l8ks7IZ" +
            "S0vzV/kthOJQhVgJz3r0kytiZm0fTRNoZ/OCat88f9WRt7Fdjne1RjBdU34BFTcETSszCYdBEIDP" +
            "YCeegzUTfFkFsqqXdNUkYJ8dB61wlTjXL3wXmG1vg3eZWsriGcS6MiuyIWMTmSESt1XvZUf22UZG" +
            "zEWaQIEncHRr1gTTvG/TBaNRO8YQvmG4X9Qq7Sph8v6EI3yi8BW4no3mV1LsMGrNFhLtzTHuIZsv" +
            "iVt6LcC2fxMCuf+XuN5ao7oAxdKTLtan9dF/NfDSlyMm7/vfxM/1ujB+6uWx1GdDWyy6IyHeQ/ml" +
            "ijH8GIJZqPrghfTQFhe2t9v/9QvybLEtBgfmQQ3rriYMTMno2uDJZ2N+MXFDZIVDLkIfCpeYzxIk" +
            "iYZiGX8ddtfK/EznD+buok1F4qdsWZ3LJgOCiAYiJChMFRFDcXULPn7PCLBl4qz7alWh/3vurhzW" +
            "x6cKpff7BqTcTgRgb40JegPykqLc";

    private static final Set<String> sOwnedSkus = new HashSet<>();

    /**
     * The Play service is bound and called through IInAppBillingService, whose calls can throw
     * RemoteException; this stub needs no binding and throws no RemoteException.
     */
    private InAppBillingService() {
    }

    /**
     * For tests only: the SKUs the user owns from now on, replacing those set before; none for
     * the default of owning nothing.
     */
    public static synchronized void setOwnedSkusForTest(String... skus) {
        sOwnedSkus.clear();
        sOwnedSkus.addAll(Arrays.asList(skus));
    }

    static synchronized boolean isOwned(String sku) {
        return sOwnedSkus.contains(sku);
    }

    /**
     * @return {@link #BILLING_RESPONSE_RESULT_OK}: billing is supported
     */
    public static int isBillingSupported(int apiVersion, String packageName, String type) {
        // Always OK whatever the arguments; the Play service answers an error code for an
        // unsupported API version or item type.
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * @return the owned items' signed purchase data, in {@link #INAPP_PURCHASE_DATA_LIST} and
     * {@link #INAPP_DATA_SIGNATURE_LIST}
     */
    public static Bundle getPurchases(int apiVersion, String packageName, String type) {
        ArrayList<String> dataList = new ArrayList<>();
        ArrayList<String> signatureList = new ArrayList<>();
        synchronized (InAppBillingService.class) {
            for (String sku : sOwnedSkus) {
                String data = purchaseData(sku, "");
                dataList.add(data);
                signatureList.add(sign(data));
            }
        }
        // The Play service also puts INAPP_PURCHASE_ITEM_LIST, the owned SKUs, in this bundle;
        // this stub leaves it out.
        Bundle result = new Bundle();
        result.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        result.putStringArrayList(INAPP_PURCHASE_DATA_LIST, dataList);
        result.putStringArrayList(INAPP_DATA_SIGNATURE_LIST, signatureList);
        return result;
    }

    /**
     * @return in {@link #BUY_INTENT}, the intent of the purchase screen for the SKU, to be
     * started for a result (the Play service hands out a PendingIntent instead)
     */
    public static Bundle getBuyIntent(Context context, int apiVersion, String packageName,
                                      String sku, String type, String developerPayload) {
        Intent intent = new Intent(context, PurchaseActivity.class)
                .putExtra(EXTRA_SKU, sku)
                .putExtra(EXTRA_DEVELOPER_PAYLOAD, developerPayload);
        Bundle result = new Bundle();
        result.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        result.putParcelable(BUY_INTENT, intent);
        return result;
    }

    /**
     * @return the purchase data JSON of a bought item
     */
    static String purchaseData(String sku, String developerPayload) {
        try {
            // Play's purchase data also holds orderId, purchaseTime, purchaseState and
            // purchaseToken; this stub writes only these two fields.
            return new JSONObject()
                    .put("productId", sku)
                    .put("developerPayload", developerPayload)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return the Base64 SHA1withRSA signature of the data with the stand-in's private key
     */
    static String sign(String data) {
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.decode(PRIVATE_KEY, Base64.DEFAULT))));
            signature.update(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
