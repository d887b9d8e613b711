package com.belritix.smartmansions.maputils;

import com.google.android.gms.maps.model.LatLng;

/**
 * Distances on the Earth, taken as a sphere of its mean radius.
 */
public final class SphericalUtil {

    /**
     * The mean Earth radius; with it one degree of latitude along a meridian is about 111,195 m.
     */
    private static final double EARTH_RADIUS_METERS = 6371009.0;

    private SphericalUtil() {
    }

    /**
     * @return the great-circle distance between the points in metres (haversine formula)
     */
    public static double computeDistanceBetween(LatLng from, LatLng to) {
        double fromLat = Math.toRadians(from.latitude);
        double toLat = Math.toRadians(to.latitude);
        double sinHalfLat = Math.sin((toLat - fromLat) / 2);
        double sinHalfLng = Math.sin(Math.toRadians(to.longitude - from.longitude) / 2);
        double haversine = sinHalfLat * sinHalfLat + Math.cos(fromLat) * Math.cos(toLat) * sinHalfLng * sinHalfLng;
        // Rounding can push the root just above 1 for nearly opposite points, and asin would then
        // return NaN.
        return 2 * EARTH_RADIUS_METERS * Math.asin(Math.min(1.0, Math.sqrt(haversine)));
    }
}
