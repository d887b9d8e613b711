package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps SDK's BitmapDescriptorFactory (no Google Play services here).
 */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /**
     * @param absolutePath absolute path of an image file
     */
    public static BitmapDescriptor fromPath(String absolutePath) {
        // Ignores the path, unlike the SDK, which loads the image from it.
        return new BitmapDescriptor();
    }
}
