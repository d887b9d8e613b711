package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps SDK's TileOverlayOptions (no Google Play services here).
 */
public final class TileOverlayOptions {

    TileProvider mTileProvider;
    float mZIndex;

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        mTileProvider = tileProvider;
        return this;
    }

    public TileOverlayOptions zIndex(float zIndex) {
        mZIndex = zIndex;
        return this;
    }
}
