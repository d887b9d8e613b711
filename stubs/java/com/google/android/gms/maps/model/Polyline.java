package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps SDK's Polyline (no Google Play services here): a line on the map,
 * as it was added; {@link #remove()} takes it off the map.
 */
public final class Polyline {

    private final List<Polyline> mMapPolylines;
    private final PolylineOptions mOptions;
    private boolean mVisible = true;

    /**
     * @param mapPolylines the map's list of lines, which {@link #remove()} takes this line out of
     */
    public Polyline(List<Polyline> mapPolylines, PolylineOptions options) {
        mMapPolylines = mapPolylines;
        mOptions = options;
    }

    /**
     * @return a copy of the line's points
     */
    public List<LatLng> getPoints() {
        return new ArrayList<>(mOptions.mPoints);
    }

    public void remove() {
        mMapPolylines.remove(this);
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public int getColor() {
        return mOptions.mColor;
    }

    public float getWidth() {
        return mOptions.mWidth;
    }

    public float getZIndex() {
        return mOptions.mZIndex;
    }
}
