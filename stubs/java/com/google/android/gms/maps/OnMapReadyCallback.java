package com.google.android.gms.maps;

/**
 * Stand-in for the Google Maps SDK's OnMapReadyCallback (no Google Play services here): told when
 * the map of a {@link SupportMapFragment} can be used.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
