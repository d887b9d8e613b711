package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

/**
 * Stand-in for play-services-location's LocationResult (Google Play services cannot be had here):
 * a batch of fixes, oldest first.
 */
public final class LocationResult {

    private final List<Location> mLocations;

    LocationResult(List<Location> locations) {
        mLocations = locations;
    }

    public List<Location> getLocations() {
        return mLocations;
    }
}
