package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/**
 * Stand-in for the Google Maps SDK's Marker (no Google Play services here): a marker on the map,
 * as it was added. Its info window is the one {@link GoogleMap} shows when the marker is tapped.
 */
public final class Marker {

    private final GoogleMap mMap;
    private final MarkerOptions mOptions;

    public Marker(GoogleMap map, MarkerOptions options) {
        mMap = map;
        mOptions = options;
    }

    public LatLng getPosition() {
        return mOptions.mPosition;
    }

    public String getTitle() {
        return mOptions.mTitle;
    }

    public String getSnippet() {
        return mOptions.mSnippet;
    }

    public boolean isInfoWindowShown() {
        return mMap.getInfoWindowMarker() == this;
    }

    @Override
    public String toString() {
        return "Marker{" + mOptions.mTitle + " at " + mOptions.mPosition + ", icon " + mOptions.mIcon + "}";
    }
}
