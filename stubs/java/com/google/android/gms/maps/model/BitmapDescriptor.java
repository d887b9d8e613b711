package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps SDK's BitmapDescriptor (no Google Play services here): names the
 * image a marker is drawn with.
 */
public final class BitmapDescriptor {

    private final String mPath;

    BitmapDescriptor(String path) {
        mPath = path;
    }

    @Override
    public String toString() {
        return "BitmapDescriptor{" + mPath + "}";
    }
}
