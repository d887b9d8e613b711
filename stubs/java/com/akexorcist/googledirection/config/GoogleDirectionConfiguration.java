package com.akexorcist.googledirection.config;

/**
 * Stand-in for the Google Directions library's GoogleDirectionConfiguration (the library and the
 * Directions server cannot be had here): whether requests and answers are logged.
 */
public class GoogleDirectionConfiguration {

    private static GoogleDirectionConfiguration sInstance;
    private boolean mLogEnabled;

    private GoogleDirectionConfiguration() {
    }

    public static synchronized GoogleDirectionConfiguration getInstance() {
        if (sInstance == null) {
            sInstance = new GoogleDirectionConfiguration();
        }
        return sInstance;
    }

    public void setLogEnabled(boolean logEnabled) {
        mLogEnabled = logEnabled;
    }

    public boolean isLogEnabled() {
        return mLogEnabled;
    }
}
