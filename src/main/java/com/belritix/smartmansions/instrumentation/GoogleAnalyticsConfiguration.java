package com.belritix.smartmansions.instrumentation;

import android.app.Application;

/**
 * What the analytics service needs to start: the application and the tracker id.
 */
public class GoogleAnalyticsConfiguration {
    private final Application mApplication;
    private final String mTrackerId;

    /**
     * Both values go to GoogleAnalyticsImplementation.initialise, which gets the analytics
     * instance from the application and makes a tracker for the id.
     */
    public GoogleAnalyticsConfiguration(Application application, String trackerId) {
        mApplication = application;
        mTrackerId = trackerId;
    }

    public Application getApplication() {
        return mApplication;
    }

    public String getTrackerId() {
        return mTrackerId;
    }
}
