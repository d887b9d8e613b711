package com.google.android.gms.maps;

/**
 * Stand-in for the Google Maps SDK's UiSettings (no Google Play services here): the map's
 * controls and gestures. Of the controls only the my-location button is stood in (see
 * {@link GoogleMap}); the map draws nothing and takes no gestures, so the other settings have
 * nothing to change.
 */
public final class UiSettings {

    private final GoogleMap mMap;
    private boolean mMyLocationButtonEnabled = true;

    UiSettings(GoogleMap map) {
        mMap = map;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButtonEnabled = enabled;
        mMap.refreshMyLocationButton();
    }

    boolean isMyLocationButtonEnabled() {
        return mMyLocationButtonEnabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setScrollGesturesEnabled(boolean enabled) {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
    }

    public void setTiltGesturesEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }
}
