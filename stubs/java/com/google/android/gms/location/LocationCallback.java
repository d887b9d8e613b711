package com.google.android.gms.location;

/**
 * Stand-in for play-services-location's LocationCallback (Google Play services cannot be had
 * here): receives the fixes of {@link FusedLocationProviderClient#requestLocationUpdates}.
 */
public class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }

    public void onLocationAvailability(LocationAvailability availability) {
    }
}
