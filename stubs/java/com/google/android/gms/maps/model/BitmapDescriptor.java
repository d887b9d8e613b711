package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps SDK's BitmapDescriptor (no Google Play services here): the image a
 * marker is drawn with. Nothing is drawn here, so it holds no image.
 */
public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
