package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Stand-in for the Google Maps SDK's CameraUpdate (no Google Play services here): a camera move,
 * made by {@link CameraUpdateFactory}, that works out the new position from the map it is applied
 * to.
 */
public final class CameraUpdate {

    /**
     * Works out the position a move ends at on a given map.
     */
    interface Target {
        CameraPosition positionOn(GoogleMap map);
    }

    private final Target mTarget;

    CameraUpdate(Target target) {
        mTarget = target;
    }

    CameraPosition positionOn(GoogleMap map) {
        return mTarget.positionOn(map);
    }
}
