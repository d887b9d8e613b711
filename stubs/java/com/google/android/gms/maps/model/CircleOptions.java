package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps SDK's CircleOptions (no Google Play services here): what a circle
 * is added with. Defaults as the SDK's: black 10 px outline, no fill.
 */
public final class CircleOptions {

    LatLng mCenter;
    double mRadius;
    float mStrokeWidth = 10f;
    int mStrokeColor = 0xff000000;
    int mFillColor = 0;
    float mZIndex;

    public CircleOptions center(LatLng center) {
        mCenter = center;
        return this;
    }

    /**
     * @param radius in metres
     */
    public CircleOptions radius(double radius) {
        mRadius = radius;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        mStrokeWidth = width;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        mStrokeColor = color;
        return this;
    }

    public CircleOptions fillColor(int color) {
        mFillColor = color;
        return this;
    }

    public CircleOptions zIndex(float zIndex) {
        mZIndex = zIndex;
        return this;
    }
}
