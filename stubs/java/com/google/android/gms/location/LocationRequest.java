package com.google.android.gms.location;

/**
 * Stand-in for play-services-location's LocationRequest (Google Play services cannot be had
 * here): how often fixes are wanted. The stood-in device gives fixes when it has them, and
 * {@link FusedLocationProviderClient} passes them on no more often than the fastest interval.
 */
public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    /** The least time between fixes passed on. */
    long mFastestInterval;

    public LocationRequest() {
    }

    /**
     * The stood-in device does not pace its fixes, so the wanted interval changes nothing; only
     * the fastest interval limits them.
     */
    public LocationRequest setInterval(long millis) {
        return this;
    }

    /**
     * @param millis the least time between fixes
     */
    public LocationRequest setFastestInterval(long millis) {
        mFastestInterval = millis;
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
