package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for the Google Analytics service (no analytics service can be reached here): it hands
 * out trackers that keep the hits they are sent, for a run to read.
 */
public final class GoogleAnalytics {
    private static GoogleAnalytics sInstance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
