package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps SDK's TileProvider (no Google Play services here): serves the tile
 * images of a tile overlay by x, y and zoom (the usual web-map tile grid, origin at the
 * north-west).
 */
public interface TileProvider {

    /**
     * The answer for a position that has no tile.
     */
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
