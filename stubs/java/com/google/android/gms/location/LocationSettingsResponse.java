package com.google.android.gms.location;

/**
 * Stand-in for play-services-location's LocationSettingsResponse (Google Play services cannot be
 * had here): the answer of a successful settings check.
 */
public final class LocationSettingsResponse {

    LocationSettingsResponse() {
    }
}
