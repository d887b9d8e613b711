/*
 * Answers the home screen's questions: which landing screen to open, which mansion and language to
 * use by default, which passwords a tour has, and whether to show the welcome popup. It also runs
 * the in-app purchase lifecycle. Mansion data is read by casting the stored context straight to
 * SmartMansionApplication, so the constructor must receive the application object itself. The
 * welcome acknowledgement is kept as a boolean in a preferences file. initializeInAppPurchase must
 * run before executePurchaseForSku and handleActivityResult, because both dereference iapHelper
 * without a null check.
 */
package com.zalnenor.android.ui.selection.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belritix.smartmansions.R;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.data.TMansion;
import com.belritix.smartmansions.data.TTour;
import com.belritix.smartmansions.utils.IapCallback;
import com.belritix.smartmansions.utils.IapHelper;
import com.belritix.smartmansions.utils.SharedPreferencesManager;
import com.zalnenor.android.ui.selection.SelectionConstants;

import java.util.List;

public class SelectionHomeModelImpl implements SelectionHomeModel, SelectionConstants {

    private static final String LOG_TAG = SelectionHomeModel.class.getSimpleName();

    private Context context;
    private SharedPreferencesManager sharedPreferencesManager;
    /**
     * Stays null until initializeInAppPurchase runs, and each later call replaces it.
     * isInAppPurchaseInitialized and cleanUpInAppPurchase check for null, but the purchase methods
     * do not.
     */
    private IapHelper iapHelper;

    /**
     * The context is cast directly to SmartMansionApplication by the mansion lookups below, not
     * through getApplicationContext. Passing an Activity here would fail at the first lookup.
     */
    public SelectionHomeModelImpl(Context context) {
        this.context = context;

        sharedPreferencesManager = new SharedPreferencesManager(context, "smartmantionsprefsfile");
    }

    @Override
    public int getLandingScreen() {
        return getLandingScreenValueFromResource();
    }

    /**
     * Picks the first mansion in the application's mansion array as the default. Returns null when
     * the array is null or empty.
     */
    @Override
    public String getMansionId() {
        SmartMansionApplication application = null;
        List<TMansion> mansionList = null;
        TMansion mansion = null;

        application = (SmartMansionApplication)context;
        mansionList = application.getSmartMansionApp().getMansionArray();
        if (mansionList != null && !mansionList.isEmpty()) {
            mansion = mansionList.get(0);
            return mansion.getMansionId();
        }
        return null;
    }

    @Override
    public String getMansionName(String mansionId) {
        SmartMansionApplication application = null;
        TMansion mansion = null;

        application = (SmartMansionApplication)context;
        mansion = application.getSmartMansionApp().getMansion(mansionId);
        if (mansion != null) {
            return mansion.getName();
        }
        return null;
    }

    /**
     * True only when the mansion is found and lists more than one tour language. For example,
     * ["en", "fr"] gives true, while ["en"], an empty list, a null list or an unknown mansion give
     * false.
     */
    @Override
    public boolean isMultipleLanguagesSupportedInMansion(String mansionId) {
        SmartMansionApplication application = null;
        TMansion mansion = null;
        List<String> tourLanguages = null;

        application = (SmartMansionApplication)context;
        mansion = application.getSmartMansionApp().getMansion(mansionId);
        if (mansion != null) {
            tourLanguages = mansion.getTourLanguagesList();
            if (tourLanguages != null && !tourLanguages.isEmpty()) {
                if (tourLanguages.size() > 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns a language only when exactly one is listed. An empty id, an unknown mansion, or a
     * list of zero or several languages gives null, so a null result does not tell which of these
     * cases occurred.
     */
    @Override
    public String getLanguageId(String mansionId) {
        SmartMansionApplication application = null;
        TMansion mansion = null;
        List<String> tourLanguages = null;

        if (!TextUtils.isEmpty(mansionId)) {
            application = (SmartMansionApplication)context;
            mansion = application.getSmartMansionApp().getMansion(mansionId);
            if (mansion != null) {
                tourLanguages = mansion.getTourLanguagesList();
                if (tourLanguages != null && !tourLanguages.isEmpty()) {
                    if (tourLanguages.size() == 1) {
                        return tourLanguages.get(0);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Follows the same single-entry rule as getLanguageId, but reads the display name list. The
     * languageId argument is not used in the lookup.
     */
    @Override
    public String getLanguageName(String mansionId, String languageId) {
        SmartMansionApplication application = null;
        TMansion mansion = null;
        List<String> languageDisplayNames = null;

        if (!TextUtils.isEmpty(mansionId)) {
            application = (SmartMansionApplication)context;
            mansion = application.getSmartMansionApp().getMansion(mansionId);
            if (mansion != null) {
                languageDisplayNames = mansion.getTourLanguageDisplayNameList();
                if (languageDisplayNames != null && !languageDisplayNames.isEmpty()) {
                    if (languageDisplayNames.size() == 1) {
                        return languageDisplayNames.get(0);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns null when the mansion id is unknown or no tour matches the name. Otherwise it
     * returns whatever array the found tour holds.
     */
    @Override
    public String[] getTourPasswordArray(String mansionId, String tourName) {
        SmartMansionApplication application = null;
        TMansion mansion = null;
        TTour tour =  null;
        String[] tourPasswordArray = null;

        application = (SmartMansionApplication)context;
        mansion = application.getSmartMansionApp().getMansion(mansionId);
        if (mansion == null) {
            return tourPasswordArray;
        }
        tour = mansion.findTourByName(tourName);
        if (tour != null) {
            return tour.getTourPassword();
        }
        return tourPasswordArray;
    }

    private int getLandingScreenValueFromResource() {
        // Read from an integer resource, so the value is set per build, not at run time. For
        // example, 0 or 5 both map to 3.
        int landingScreen = context.getResources().getInteger(R.integer.mansion_selection_landing_screen);
        // Values other than 1 and 2 fall back to 3
        switch(landingScreen) {
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                return 3;
        }
    }

    /**
     * Shows the popup only when the welcome string resource is non-empty and the acknowledgement
     * flag is still false. Because the flag defaults to false, the first launch with a message
     * shows it, and later launches do not once welcomeMessageDisplayed has run.
     */
    @Override
    public boolean shouldDisplayWelcomePopup() {
        String welcomeMessage = context.getResources().getString(R.string.welcome_message_text);
        return !TextUtils.isEmpty(welcomeMessage) && !getWelcomeMessageAcknowledgePrefs();
    }

    @Override
    public void welcomeMessageDisplayed() {
        setWelcomeMessageAcknowledgePrefs();
    }

    private void setWelcomeMessageAcknowledgePrefs(){
        if (sharedPreferencesManager != null) {
            // The key must match the one read in getWelcomeMessageAcknowledgePrefs, or the popup
            // would keep reappearing.
            sharedPreferencesManager.putBoolean("isWelcomeAcknowledged", true);
            sharedPreferencesManager.commit();
        }
    }

    /**
     * Reports false when the key has never been written or no preferences manager exists. Both
     * cases count as not yet acknowledged.
     */
    private boolean getWelcomeMessageAcknowledgePrefs(){
        if (sharedPreferencesManager != null) {
            return sharedPreferencesManager.getBoolean("isWelcomeAcknowledged", false);
        }
        return false;
    }

    /**
     * Builds a fresh helper bound to the given activity and callback, then starts it with the
     * public key taken from the activity's string resources.
     */
    @Override
    public void initializeInAppPurchase(Activity activity, IapCallback iapCallback) {
        iapHelper = new IapHelper(activity, iapCallback);
        iapHelper.initInAppPurchase(activity.getResources().getString(R.string.app_public_key));
    }

    @Override
    public boolean isInAppPurchaseInitialized() {
        // Needs both the outer helper and its inner helper to be non-null, so merely creating
        // IapHelper is not enough to count as initialized.
        return iapHelper != null && iapHelper.getHelper() != null;
    }

    @Override
    public void cleanUpInAppPurchase() {
        // Clean up only if initialized
        if (context.getResources().getBoolean(R.bool.iap_enabled) && isInAppPurchaseInitialized()) {
            iapHelper.onDestroy();
        }
    }

    /**
     * Requires a prior initializeInAppPurchase call, since iapHelper is used directly. The tour
     * name is passed through to the helper unchanged.
     */
    @Override
    public void executePurchaseForSku(String tourName) {
        iapHelper.onBuyTourButtonClicked(tourName);
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the result through to the inner helper and returns its answer. It needs both
        // iapHelper and its getHelper() value to be non-null.
        return iapHelper.getHelper().handleActivityResult(requestCode, resultCode, data);
    }
}
