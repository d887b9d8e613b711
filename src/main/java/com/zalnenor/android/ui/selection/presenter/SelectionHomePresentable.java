/*
 * Contract for the selection home screen's presenter: screen setup, mansion, language and tour
 * choices, tour passwords, in-app purchase calls and the welcome popup flag.
 */
package com.zalnenor.android.ui.selection.presenter;

import android.app.Activity;
import android.content.Intent;

import com.belritix.smartmansions.utils.IapCallback;
import com.zalnenor.android.ui.selection.model.SelectionCardItem;

public interface SelectionHomePresentable {

    /**
     * Perform any initialization logic required.
     */
    void initializeSelectionView();

    void initializeInAppPurchase(Activity activity, IapCallback iapCallback);

    boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroyActivity();

    void onMansionSelected(String mansionId);

    void onLanguageSelected(String mansionId, String languageId);

    void onTourCardSelected(SelectionCardItem cardItem);

    void onStartTourSelected(SelectionCardItem cardItem);

    void onBuyTourSelected(String mSKU);

    /**
     * Returns true when the entered text matches one of the given passwords, false otherwise.
     */
    boolean isValidPassword(String enteredPassword, String[] correctPasswords);

    /**
     * In SelectionHomePresenter only a true flag has any effect.
     */
    void updatePasswordValidation(SelectionCardItem cardItem, boolean validPassword);

    boolean shouldDisplayWelcomePopup();

    void setWelcomeMessageAcknowledged();

}
