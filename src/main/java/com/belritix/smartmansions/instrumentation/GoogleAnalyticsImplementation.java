package com.belritix.smartmansions.instrumentation;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends screen views and events to Google Analytics.
 */
public class GoogleAnalyticsImplementation {
    private static final String HIT_TYPE = "type";
    private static final String SCREEN_NAME = "screen";
    private static final String CATEGORY = "category";
    private static final String ACTION = "action";

    /**
     * Null until initialise runs; hits sent before that are dropped and report false.
     */
    private Tracker mTracker;

    /**
     * Creates the tracker of the configured id.
     */
    public void initialise(GoogleAnalyticsConfiguration configuration) {
        // Calling this again replaces the tracker with a new one for the given id.
        mTracker = GoogleAnalytics.getInstance(configuration.getApplication())
                .newTracker(configuration.getTrackerId());
    }

    /**
     * @return true when the hit was handed to the tracker
     */
    public boolean sendScreenView(String screenName) {
        // A new map for each hit, so no field carries over from one hit to the next.
        Map<String, String> hit = new HashMap<>();
        hit.put(HIT_TYPE, "screenview");
        hit.put(SCREEN_NAME, screenName);
        return send(hit);
    }

    /**
     * @return true when the hit was handed to the tracker
     */
    public boolean sendEvent(String category, String action) {
        Map<String, String> hit = new HashMap<>();
        hit.put(HIT_TYPE, "event");
        hit.put(CATEGORY, category);
        hit.put(ACTION, action);
        return send(hit);
    }

    private boolean send(Map<String, String> hit) {
        if (mTracker == null) {
            return false;
        }
        mTracker.send(hit);
        return true;
    }
}
