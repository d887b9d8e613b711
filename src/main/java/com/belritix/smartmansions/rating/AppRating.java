/*
 * Decides whether a rate-us prompt may be shown for a tour at its current stop, sends the user to
 * a rating page, and keeps a per-tour completed flag in shared preferences. canShow reads that
 * flag through getRatingCompletePreference, while handleRatingCompletePreference writes it and
 * handleLogout removes it, all under the key "is_rating_completed_for_" followed by the tour
 * number. rateUsNow opens a URL from resources when the ride feature flag is on and otherwise goes
 * to the Play Store, trying the store app before the web page.
 */
package com.belritix.smartmansions.rating;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.belritix.smartmansions.R;
import com.belritix.smartmansions.data.TTour;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.SharedPreferencesManager;

public class AppRating {
    private final Context context;
    /**
     * May be null; then the completed flag reads as false and every write or removal is skipped.
     */
    private SharedPreferencesManager mSharedPreferencesManager = null;

    private static final String TAG = AppRating.class.getSimpleName();
    private static final String SEPARATOR_UNDERSCORE_CH = "_";
    /**
     * Both prefixes get the package name appended by the launch methods; the market scheme targets
     * the store app, the https form a browser.
     */
    private static final String WEB_STORE_PREAMBLE = "https://play.google.com/store/apps/details?id=";
    private static final String DEVICE_STORE_PREAMBLE = "market://details?id=";

    public AppRating(Context context, SharedPreferencesManager manager) {
        this.context = context;
        mSharedPreferencesManager = manager;
    }

    /**
     * Returns true only when both strings are non-empty, the tour has no completed flag, stopCount
     * equals one of the rate stops ignoring case, and the enable_rate_us resource is true. For
     * example, stopCount "3" with rate stops {"3", "7"} and the flag on gives true, while "4"
     * gives false.
     */
    public boolean canShow(TTour tour, String tourNumber, String stopCount) {
        // Checked first so that no preference key is built from a null or empty tour number.
        if (TextUtils.isEmpty(stopCount) || TextUtils.isEmpty(tourNumber)) {
            FileLog.d(TAG, "canShow Rating dialog returning false");
            return false;
        }

        final boolean enabled = context.getResources().getBoolean(R.bool.enable_rate_us);
        final boolean ratingCompleted = getRatingCompletePreference(tourNumber);
        if(ratingCompleted)
            return false;

        String[] rateStops;
        boolean canShow = false;

        // With the ride feature on, rate stops come from resources and tour is never read;
        // otherwise tour must be non-null.
        if (context.getResources().getBoolean(R.bool.enable_ride_feature)) {
            rateStops = context.getResources().getStringArray(R.array.rate_us_popup_stop_numbers);
        } else {
            rateStops = tour.getRateStopNames();
        }
        // A null array from either source means no stop qualifies.
        if (rateStops == null) {
            return false;
        }
        for (String rateStop : rateStops) {
            if (stopCount.equalsIgnoreCase(rateStop)) {
                canShow = true;
            }
        }
        if (enabled && canShow) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Returns false when startActivity throws, for example when no activity handles the market
     * scheme, so launchPlayStore falls back to the web page.
     */
    private boolean launchPlayStoreApp() {
        try {
            final String packageName = context.getPackageName();
            final Intent playIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(DEVICE_STORE_PREAMBLE + packageName));
            // NEW_TASK lets the activity start from a context that is not an Activity, such as the
            // application context.
            playIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(playIntent);
            return true;
        } catch(Exception e) {
            FileLog.d(TAG, "launchPlayStoreApp exception " + e);
            return false;
        }
    }

    private void launchPlayStoreWeb() {
        try {
            final String packageName = context.getPackageName();
            final Intent playIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(WEB_STORE_PREAMBLE + packageName));
            playIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(playIntent);
        } catch (Exception e) {
            FileLog.d(TAG, "exception while launching play store" + e.getMessage());
        }
    }

    public void rateUsNow() {
        final boolean enableRideFeature = context.getResources().getBoolean(R.bool.enable_ride_feature);
        if (enableRideFeature) {
            openUrlInBrowser(context.getResources().getString(R.string.rate_us_trip_advisor_url));
        } else {
            launchPlayStore();
        }
    }

    /**
     * An empty or null URL is only logged and nothing is started.
     */
    private void openUrlInBrowser(String url) {
        FileLog.d(TAG, "openUrlInBrowser " + url);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(browserIntent);
    }

    public void launchPlayStore() {
        if(!launchPlayStoreApp()) {
            launchPlayStoreWeb();
        }
    }

    public void handleRatingCompletePreference(String tourNumber, boolean isRatingComplete) {
        if (mSharedPreferencesManager != null) {
            // With tourNumber "12" the key is "is_rating_completed_for_12"; String.concat throws
            // NullPointerException when tourNumber is null.
            final String key = "is_rating_completed_for_".concat(tourNumber);
            FileLog.d(TAG, "put rating complete preference for key " + key + " & value " + isRatingComplete);
            mSharedPreferencesManager.putBoolean(key, isRatingComplete);
            mSharedPreferencesManager.commit();
        }
    }

    private boolean getRatingCompletePreference(String tourNumber) {
        boolean isRatingComplete = false;
        if (mSharedPreferencesManager != null) {
            final String key = "is_rating_completed_for_".concat(tourNumber);
            FileLog.d(TAG, "get rating complete preference for key " + key);
            isRatingComplete = mSharedPreferencesManager.getBoolean(key, false);
        }
        return isRatingComplete;
    }

    /**
     * Clears the tour's completed flag, so after logout canShow can offer the prompt again for the
     * same tour number.
     */
    public void handleLogout(String tourNumber) {
        if (mSharedPreferencesManager != null) {
            final String key = "is_rating_completed_for_".concat(tourNumber);
            FileLog.d(TAG, "remove rating preference for key " + key);
            mSharedPreferencesManager.remove(key);
            mSharedPreferencesManager.commit();
        }
    }
}
