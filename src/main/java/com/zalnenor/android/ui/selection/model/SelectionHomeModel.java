package com.zalnenor.android.ui.selection.model;

import android.app.Activity;
import android.content.Intent;

import com.belritix.smartmansions.utils.IapCallback;

/**
 * Screen-level data and in-app purchase operations for the selection home screen.
 */
public interface SelectionHomeModel {

    /**
     * Returns 1, 2 or 3; any other configured value is reported as 3.
     */
    public int getLandingScreen();
    public String getMansionId();
    public String getMansionName(String mansionId);
    public boolean isMultipleLanguagesSupportedInMansion(String mansionId);
    public String getLanguageId(String mansionId);
    public String getLanguageName(String mansionId, String languageId);
    /**
     * Returns null when the mansion or tour is not found.
     */
    public String[] getTourPasswordArray(String mansionId, String tourName);

    /**
     * Should display welcome popup if the custom welcome message (config: welcome_message_text)
     * is not empty and not yet displayed before.
     */
    public boolean shouldDisplayWelcomePopup();
    /**
     * Records that the welcome message was shown, so shouldDisplayWelcomePopup turns false from
     * then on.
     */
    public void welcomeMessageDisplayed();

    /**
     * Initialize In-App Purchase
     */
    public void initializeInAppPurchase(Activity activity, IapCallback iapCallback);

    /**
     * Checks if in-app purchase is initialized
     */
    public boolean isInAppPurchaseInitialized();

    /**
     * Cleans up/de-initializes In-App Purchase
     *
     */
    public void cleanUpInAppPurchase();

    /**
     * Executes the purchase flow for the selected SKU
     */
    public void executePurchaseForSku(String tourName);

    /**
     * handle activity result for in app purchases
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data);
}
