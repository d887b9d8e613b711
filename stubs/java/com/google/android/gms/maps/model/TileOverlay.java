package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps SDK's TileOverlay (no Google Play services here): a layer of tiles
 * on the map. The map draws nothing here, so {@link #getTileProvider()} lets a run read the tiles
 * the layer would show.
 */
public final class TileOverlay {

    private final TileOverlayOptions mOptions;

    public TileOverlay(TileOverlayOptions options) {
        mOptions = options;
    }

    public TileProvider getTileProvider() {
        return mOptions.mTileProvider;
    }

    public float getZIndex() {
        return mOptions.mZIndex;
    }
}
