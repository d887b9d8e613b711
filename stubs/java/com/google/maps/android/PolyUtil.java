package com.google.maps.android;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Stand-in for android-maps-utils' PolyUtil (the library's map classes need Google Play services,
 * which no host here has): whether a point lies within a distance of a line, on a sphere of the
 * Earth's mean radius.
 */
public final class PolyUtil {

    private static final double EARTH_RADIUS_METERS = 6371009.0;
    /**
     * Latitude limit for the Mercator projection, whose y grows without bound at the poles.
     */
    private static final double MAX_MERCATOR_LATITUDE = 89.9999;

    private PolyUtil() {
    }

    /**
     * @param point     the point to test
     * @param polyline  the line's points in order; an empty line holds no point
     * @param geodesic  true when the segments are great-circle arcs, false when they are rhumb
     *                  lines (straight on a Mercator map)
     * @param tolerance distance from the line in metres that still counts as on it
     * @return true when the point is within tolerance of some segment of the line (or of its only
     * point)
     */
    public static boolean isLocationOnPath(LatLng point, List<LatLng> polyline, boolean geodesic,
                                           double tolerance) {
        if (polyline.size() == 1) {
            return distance(point, polyline.get(0)) <= tolerance;
        }
        for (int index = 1; index < polyline.size(); index++) {
            LatLng start = polyline.get(index - 1);
            LatLng end = polyline.get(index);
            double distance = geodesic
                    ? distanceToArc(point, start, end)
                    : distanceToRhumbSegment(point, start, end);
            if (distance <= tolerance) {
                return true;
            }
        }
        return false;
    }

    /**
     * Distance to the shorter great-circle arc from start to end: the perpendicular distance when
     * the foot of the perpendicular lies on the arc, otherwise the distance to the nearer end.
     */
    private static double distanceToArc(LatLng point, LatLng start, LatLng end) {
        double[] p = toVector(point);
        double[] a = toVector(start);
        double[] b = toVector(end);
        double[] normal = cross(a, b);
        double normalLength = length(normal);
        double toEnds = Math.min(distance(point, start), distance(point, end));
        if (normalLength < 1e-12) {
            // The ends coincide (or are antipodal): no single circle through them.
            return toEnds;
        }
        normal = scale(normal, 1.0 / normalLength);
        double sinOffset = dot(p, normal);
        double[] foot = subtract(p, scale(normal, sinOffset));
        if (length(foot) < 1e-12) {
            // The point is a pole of the circle: every point of the circle is equally far.
            return toEnds;
        }
        boolean footOnArc = dot(cross(a, foot), normal) >= 0 && dot(cross(foot, b), normal) >= 0;
        if (footOnArc) {
            return EARTH_RADIUS_METERS * Math.abs(Math.asin(Math.max(-1.0, Math.min(1.0, sinOffset))));
        }
        return toEnds;
    }

    /**
     * Distance to the closest point of the rhumb line from start to end, found on the Mercator
     * plane (where the segment is straight and takes the shorter way round in longitude) and
     * measured on the sphere.
     */
    private static double distanceToRhumbSegment(LatLng point, LatLng start, LatLng end) {
        double px = Math.toRadians(point.longitude);
        double py = mercatorY(point.latitude);
        double ax = nearestWrap(Math.toRadians(start.longitude), px);
        double ay = mercatorY(start.latitude);
        double bx = nearestWrap(Math.toRadians(end.longitude), ax);
        double by = mercatorY(end.latitude);
        double dx = bx - ax;
        double dy = by - ay;
        double lengthSquared = dx * dx + dy * dy;
        double t = lengthSquared == 0 ? 0 : ((px - ax) * dx + (py - ay) * dy) / lengthSquared;
        t = Math.max(0, Math.min(1, t));
        LatLng closest = new LatLng(latitudeOf(ay + t * dy), Math.toDegrees(ax + t * dx));
        return distance(point, closest);
    }

    /**
     * @return the longitude in radians, moved by whole turns to within half a turn of reference
     */
    private static double nearestWrap(double longitude, double reference) {
        double turn = 2 * Math.PI;
        return longitude - turn * Math.round((longitude - reference) / turn);
    }

    private static double mercatorY(double latitude) {
        double clamped = Math.max(-MAX_MERCATOR_LATITUDE, Math.min(MAX_MERCATOR_LATITUDE, latitude));
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(clamped) / 2));
    }

    private static double latitudeOf(double mercatorY) {
        return Math.toDegrees(2 * Math.atan(Math.exp(mercatorY)) - Math.PI / 2);
    }

    /**
     * Great-circle distance in metres.
     */
    private static double distance(LatLng from, LatLng to) {
        double[] a = toVector(from);
        double[] b = toVector(to);
        return EARTH_RADIUS_METERS * Math.atan2(length(cross(a, b)), dot(a, b));
    }

    /**
     * @return the point as a unit vector from the Earth's centre
     */
    private static double[] toVector(LatLng latLng) {
        double lat = Math.toRadians(latLng.latitude);
        double lng = Math.toRadians(latLng.longitude);
        return new double[] {Math.cos(lat) * Math.cos(lng), Math.cos(lat) * Math.sin(lng), Math.sin(lat)};
    }

    private static double[] cross(double[] u, double[] v) {
        return new double[] {
                u[1] * v[2] - u[2] * v[1],
                u[2] * v[0] - u[0] * v[2],
                u[0] * v[1] - u[1] * v[0]};
    }

    private static double dot(double[] u, double[] v) {
        return u[0] * v[0] + u[1] * v[1] + u[2] * v[2];
    }

    private static double length(double[] u) {
        return Math.sqrt(dot(u, u));
    }

    private static double[] scale(double[] u, double factor) {
        return new double[] {u[0] * factor, u[1] * factor, u[2] * factor};
    }

    private static double[] subtract(double[] u, double[] v) {
        return new double[] {u[0] - v[0], u[1] - v[1], u[2] - v[2]};
    }
}
