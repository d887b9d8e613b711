package com.google.android.gms.location;

/**
 * Stand-in for play-services-location's LocationAvailability (Google Play services cannot be had
 * here): the type of {@link LocationCallback#onLocationAvailability}, which the stand-in client
 * does not call.
 */
public final class LocationAvailability {

    private LocationAvailability() {
    }
}
