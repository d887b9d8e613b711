package com.google.android.gms.location;

/**
 * Stand-in for play-services-location's LocationRequest (Google Play services cannot be had
 * here): how often fixes are wanted. The stood-in device gives fixes when it has them, and
 * {@link FusedLocationProviderClient} passes them on no more often than the fastest interval.
 */
public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    /**
     * The least time between fixes; a sixth of the interval until set explicitly.
     */
    long mFastestInterval = 60 * 60 * 1000L / 6;
    private boolean mFastestIntervalSet;

    public LocationRequest() {
    }

    /**
     * @param millis the wanted time between fixes
     */
    public LocationRequest setInterval(long millis) {
        if (!mFastestIntervalSet) {
            mFastestInterval = millis / 6;
        }
        return this;
    }

    /**
     * @param millis the least time between fixes
     */
    public LocationRequest setFastestInterval(long millis) {
        mFastestInterval = millis;
        mFastestIntervalSet = true;
        return this;
    }

    /**
     * The stood-in device has one location provider, GPS, which serves every priority, so the
     * priority changes nothing.
     */
    public LocationRequest setPriority(int priority) {
        return this;
    }
}
