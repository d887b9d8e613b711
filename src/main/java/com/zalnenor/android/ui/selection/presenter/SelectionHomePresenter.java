/*
 * Drives navigation between the mansion, language and tour selection screens and guards tours
 * behind passwords. The landing screen and the current mansion and language come from
 * SelectionHomeModel. navigateToScreen maps screen type 1 to the tour fragment, 2 to the language
 * fragment and 3 to the mansion fragment of the view. Starting a tour checks the model's password
 * list and a per-tour preference flag. Once a correct password is reported, that flag is saved, so
 * later starts skip the dialog. In-app purchase setup, purchases, activity results and cleanup go
 * straight through to the model.
 */
package com.zalnenor.android.ui.selection.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.IapCallback;
import com.belritix.smartmansions.utils.SharedPreferencesManager;
import com.zalnenor.android.ui.selection.SelectionConstants;
import com.zalnenor.android.ui.selection.model.SelectionCardItem;
import com.zalnenor.android.ui.selection.model.SelectionHomeModel;
import com.zalnenor.android.ui.selection.model.SelectionHomeModelImpl;
import com.zalnenor.android.ui.selection.view.SelectionHomeViewable;

public class SelectionHomePresenter implements SelectionHomePresentable, SelectionConstants {

    private static final String LOG_TAG = SelectionHomePresenter.class.getSimpleName();
    private SelectionHomeViewable selectionHomeView;
    private SelectionHomeModel selectionHomeModel;
    /**
     * Holds one boolean per tour recording that a valid password was entered, in the preferences
     * file named in the constructor.
     */
    private SharedPreferencesManager sharedPreferencesManager;

    public SelectionHomePresenter(Context context, SelectionHomeViewable selectionHomeView) {

        this.selectionHomeView = selectionHomeView;
        selectionHomeModel = new SelectionHomeModelImpl(context);
        sharedPreferencesManager = new SharedPreferencesManager(context, "smartmantionsprefsfile");

    }

    @Override
    public void initializeSelectionView() {
        selectionHomeView.attachSlidingMenuFragment();
        int landingScreenType = selectionHomeModel.getLandingScreen();
        String selectedMansionId = selectionHomeModel.getMansionId();
        // The language id and both names are all derived from the mansion id the model returns, so
        // they describe the same mansion.
        String selectedLanguageId = selectionHomeModel.getLanguageId(selectedMansionId);
        String selectedMansionName = selectionHomeModel.getMansionName(selectedMansionId);
        String selectedLanguageName = selectionHomeModel.getLanguageName(selectedMansionId, selectedLanguageId);
        // addToBackStack is false for this first screen, while every screen reached by a user
        // selection below passes true.
        navigateToScreen(landingScreenType, false, selectedMansionId, selectedMansionName, selectedLanguageId, selectedLanguageName);
    }

    public void onMansionSelected(String mansionId) {
        String selectedLanguageId = selectionHomeModel.getLanguageId(mansionId);
        String selectedMansionName = selectionHomeModel.getMansionName(mansionId);
        String selectedLanguageName = selectionHomeModel.getLanguageName(mansionId, selectedLanguageId);

        // A mansion with several languages leads to the language screen (type 2) with no language
        // chosen. Otherwise the tour screen (type 1) opens with the model's language for that
        // mansion. The language id and name computed above are used only in that second case.
        if (selectionHomeModel.isMultipleLanguagesSupportedInMansion(mansionId)) {
            navigateToScreen(2, true, mansionId, selectedMansionName, null, null);
        } else {
            navigateToScreen(1, true, mansionId, selectedMansionName, selectedLanguageId, selectedLanguageName);
        }
    }

    public void onLanguageSelected(String mansionId, String languageId) {
        String selectedMansionName = selectionHomeModel.getMansionName(mansionId);
        String selectedLanguageName = selectionHomeModel.getLanguageName(mansionId, languageId);
        // Choosing a language always leads to the tour screen, type 1.
        navigateToScreen(1, true, mansionId, selectedMansionName, languageId, selectedLanguageName);
    }

    public void onTourCardSelected(SelectionCardItem cardItem) {
        // Uses the one-argument visitSelectedTour, unlike the start paths, which pass false as a
        // second argument.
        selectionHomeView.visitSelectedTour(cardItem);
    }

    public void onStartTourSelected(SelectionCardItem cardItem) {
        String[] tourPasswords = selectionHomeModel.getTourPasswordArray(cardItem.getMansionId(), cardItem.getTourId());
        // The dialog is skipped when the tour has no passwords (null or empty array) or its flag
        // says a valid password was already entered. Only otherwise does the view get the accepted
        // passwords for authentication.
        if (tourPasswords == null || tourPasswords.length < 1 || getTourPasswordEntryPreference(cardItem.getTourId()))
            selectionHomeView.visitSelectedTour(cardItem, false);
        else {
            selectionHomeView.displayAuthenticationDialog(cardItem, tourPasswords);
        }
    }

    @Override
    public boolean isValidPassword(String passwordEntered, String[] correctPasswords) {

        FileLog.d(LOG_TAG, "isValidPassword called");
        if (correctPasswords == null) {
            return false;
        } else {
            for (String password : correctPasswords) {
                FileLog.d(LOG_TAG, "Comparing passwords");
                // The entered text is lowercased and then compared exactly with each stored
                // password, returning on the first match. A null array, or no match, gives false.
                if (TextUtils.equals(passwordEntered.toLowerCase(), password)) {
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    public void updatePasswordValidation(SelectionCardItem cardItem, boolean validPasswordEntered) {
        // A false flag does nothing here. A true one stores the per-tour flag first, so the next
        // onStartTourSelected for this tour skips the dialog, and then opens the tour.
        if (validPasswordEntered) {
            updatePasswordEntryPreference(cardItem.getTourId(), true);
            selectionHomeView.visitSelectedTour(cardItem, false);
        }
    }

    public boolean shouldDisplayWelcomePopup() {
        return selectionHomeModel.shouldDisplayWelcomePopup();
    }

    public void setWelcomeMessageAcknowledged() {
        selectionHomeModel.welcomeMessageDisplayed();
    }

    /**
     * Handle Navigation between the Mansion / Language / Tours Selection Card Screens
     *
     * @param screenType
     * @param selectedMansionId
     * @param selectedMansionName
     * @param selectedLanguageId
     * @param selectedLanguageName
     */
    private void navigateToScreen(int screenType, boolean addToBackStack, String selectedMansionId, String selectedMansionName, String selectedLanguageId, String selectedLanguageName) {

        // Screen types other than 1, 2 or 3 fall through every branch, so nothing is displayed.
        if (1 == screenType) {
            selectionHomeView.displaySelectTourFragment(selectedMansionId, selectedMansionName, selectedLanguageId, selectedLanguageName, addToBackStack);
        } else if (2 == screenType) {
            selectionHomeView.displaySelectLanguageFragment(selectedMansionId, selectedMansionName, addToBackStack);
        } else if (3 == screenType) {
            selectionHomeView.displaySelectMansionFragment(addToBackStack);
        }

    }

    /**
     * Gets the password entry details (if any) for the specified tour
     *
     * @param tourId
     * @return preference value for given tour
     */
    private boolean getTourPasswordEntryPreference(String tourId) {
        // The key is the prefix, an underscore and the tour id; for example, tour id t7 gives
        // valid_password_already_entered_t7. updatePasswordEntryPreference builds the same key, so
        // both must stay in step. A key never written reads as false.
        String query = "valid_password_already_entered".concat("_").concat(tourId);

        return (sharedPreferencesManager != null && sharedPreferencesManager.getBoolean(query, false));
    }

    /**
     * Saves a tour password entry for the specified tour
     *
     * @param tourId
     * @param passwordPassed
     */
    private void updatePasswordEntryPreference(String tourId, boolean passwordPassed) {
        String query = "valid_password_already_entered".concat("_").concat(tourId);

        if (sharedPreferencesManager != null) {
            // The value is put and committed right away, before the caller opens the tour.
            sharedPreferencesManager.putBoolean(query, passwordPassed);
            sharedPreferencesManager.commit();
        }
    }

    @Override
    public void onDestroyActivity() {
        selectionHomeModel.cleanUpInAppPurchase();
    }

    @Override
    public void onBuyTourSelected(String mSKU) {
        selectionHomeModel.executePurchaseForSku(mSKU);
    }

    @Override
    public void initializeInAppPurchase(Activity activity, IapCallback iapCallback) {
        selectionHomeModel.initializeInAppPurchase(activity, iapCallback);
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The model's answer is returned unchanged.
        return selectionHomeModel.handleActivityResult(requestCode, resultCode, data);
    }
}
