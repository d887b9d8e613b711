package com.google.android.gms.location;

/**
 * Stand-in for play-services-location's LocationSettingsRequest (Google Play services cannot be
 * had here): the location requests whose settings are to be checked. The stood-in settings allow
 * every request (see {@link SettingsClient}), so the requests are not kept.
 */
public final class LocationSettingsRequest {

    private LocationSettingsRequest() {
    }

    public static final class Builder {

        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
