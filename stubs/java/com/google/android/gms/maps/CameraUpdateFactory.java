package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for the Google Maps SDK's CameraUpdateFactory (no Google Play services here). Fitting
 * bounds uses the Web Mercator projection of the SDK: at zoom z the world is 256 * 2^z dp wide.
 */
public final class CameraUpdateFactory {

    private static final double TILE_SIZE_DP = 256.0;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate(map -> cameraPosition);
    }

    /**
     * Fits the bounds into the map view, less the padding on each side.
     *
     * @throws IllegalStateException when applied to a map whose view has not been laid out
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate(map -> fit(bounds, map.getMapView().getWidth(),
                map.getMapView().getHeight(), padding, map.getDensity()));
    }

    /**
     * Fits the bounds into a width x height pixel box, less the padding on each side, centred on
     * the bounds; bearing and tilt become 0.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width,
                                               final int height, final int padding) {
        return new CameraUpdate(map -> fit(bounds, width, height, padding, map.getDensity()));
    }

    /**
     * @throws IllegalStateException when the box, less the padding, has no room (as for a map
     *                               view not laid out yet)
     */
    private static CameraPosition fit(LatLngBounds bounds, int width, int height, int padding,
                                      float density) {
        double availableWidth = (width - 2.0 * padding) / density;
        double availableHeight = (height - 2.0 * padding) / density;
        if (availableWidth <= 0 || availableHeight <= 0) {
            throw new IllegalStateException("View size is too small after padding is applied.");
        }
        double west = mercatorX(bounds.southwest.longitude);
        // Bounds crossing the 180th meridian give a negative span here and so a NaN zoom, unlike
        // the SDK, which fits them across that meridian.
        double east = mercatorX(bounds.northeast.longitude);
        double north = mercatorY(bounds.northeast.latitude);
        double south = mercatorY(bounds.southwest.latitude);
        // A single point gives an infinite zoom, which the map caps at its maximum.
        double zoom = Math.min(log2(availableWidth / (TILE_SIZE_DP * (east - west))),
                log2(availableHeight / (TILE_SIZE_DP * (south - north))));
        LatLng center = new LatLng(latitudeOf((north + south) / 2), (west + east) / 2 * 360.0 - 180.0);
        return new CameraPosition(center, (float) zoom, 0f, 0f);
    }

    /**
     * @return the longitude as a fraction of the world's width, 0 at -180
     */
    private static double mercatorX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /**
     * @return the latitude as a fraction of the world's height, 0 at the north edge
     */
    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double latitudeOf(double mercatorY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * mercatorY))));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
