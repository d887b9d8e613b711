package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps SDK's Circle (no Google Play services here): a circle on the map,
 * as it was added.
 */
public final class Circle {

    private final CircleOptions mOptions;

    public Circle(CircleOptions options) {
        mOptions = options;
    }

    /**
     * @return the radius in metres
     */
    public double getRadius() {
        return mOptions.mRadius;
    }

    public float getZIndex() {
        return mOptions.mZIndex;
    }
}
