package com.akexorcist.googledirection;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.akexorcist.googledirection.config.GoogleDirectionConfiguration;
import com.akexorcist.googledirection.model.Coordination;
import com.akexorcist.googledirection.model.Direction;
import com.akexorcist.googledirection.model.Leg;
import com.akexorcist.googledirection.model.Route;
import com.akexorcist.googledirection.model.RoutePolyline;
import com.akexorcist.googledirection.model.Step;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the Google Directions library's request builder (neither the library nor the
 * Directions server can be had here). It works the route out itself: one route from the origin
 * through the waypoints to the destination, a leg for each pair of consecutive points, and in each
 * leg one step along the straight (great-circle) line between them. A step's maneuver and HTML
 * instruction come from the turn between the previous leg's direction and its own; the first step
 * has no maneuver and says which way to head. Without a server key the answer is REQUEST_DENIED,
 * as the server's. The callback is called on the main thread.
 */
public class GoogleDirection {

    private static final String TAG = "GoogleDirection";
    private static final String STATUS_OK = "OK";
    private static final String STATUS_REQUEST_DENIED = "REQUEST_DENIED";
    private static final String[] COMPASS_POINTS =
            {"north", "northeast", "east", "southeast", "south", "southwest", "west", "northwest"};

    private final String mServerKey;
    private LatLng mOrigin;
    private final List<LatLng> mWaypoints = new ArrayList<>();
    private LatLng mDestination;
    private String mTransportMode = "driving";

    private GoogleDirection(String serverKey) {
        mServerKey = serverKey;
    }

    public static GoogleDirection withServerKey(String serverKey) {
        return new GoogleDirection(serverKey);
    }

    public GoogleDirection from(LatLng origin) {
        mOrigin = origin;
        return this;
    }

    /**
     * @param waypoints points to pass, in order, after those already given
     */
    public GoogleDirection and(List<LatLng> waypoints) {
        mWaypoints.addAll(waypoints);
        return this;
    }

    public GoogleDirection to(LatLng destination) {
        mDestination = destination;
        return this;
    }

    /**
     * @param transportMode "driving", "walking", "bicycling" or "transit"
     */
    public GoogleDirection transportMode(String transportMode) {
        mTransportMode = transportMode;
        return this;
    }

    /**
     * Nothing is fetched: the route is worked out here, and onDirectionFailure is never called,
     * while the library calls it when the request fails.
     */
    public void execute(final DirectionCallback callback) {
        final Direction direction;
        if (TextUtils.isEmpty(mServerKey)) {
            direction = new Direction(STATUS_REQUEST_DENIED, Collections.<Route>emptyList());
        } else {
            List<LatLng> points = new ArrayList<>();
            points.add(mOrigin);
            points.addAll(mWaypoints);
            points.add(mDestination);
            direction = new Direction(STATUS_OK, Collections.singletonList(buildRoute(points)));
        }
        final String rawBody = new Gson().toJson(direction);
        if (GoogleDirectionConfiguration.getInstance().isLogEnabled()) {
            Log.d(TAG, "Direction from " + mOrigin + " through " + mWaypoints.size() + " waypoints to "
                    + mDestination + " by " + mTransportMode + ": " + rawBody);
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onDirectionSuccess(direction, rawBody));
    }

    private Route buildRoute(List<LatLng> points) {
        String travelMode = mTransportMode.toUpperCase(Locale.US);
        List<Leg> legs = new ArrayList<>();
        double previousBearing = Double.NaN;
        for (int index = 1; index < points.size(); index++) {
            LatLng start = points.get(index - 1);
            LatLng end = points.get(index);
            // A leg of no length keeps the direction of the one before it.
            double bearing = start.equals(end) && !Double.isNaN(previousBearing)
                    ? previousBearing : bearing(start, end);
            String maneuver = null;
            String instruction;
            if (Double.isNaN(previousBearing)) {
                instruction = "Head <b>" + COMPASS_POINTS[(int) Math.round(bearing / 45.0) % 8] + "</b>";
            } else {
                maneuver = maneuverFor(bearing - previousBearing);
                instruction = instructionFor(maneuver);
            }
            RoutePolyline polyline = new RoutePolyline(Arrays.asList(new Coordination(start), new Coordination(end)));
            Step step = new Step(new Coordination(start), instruction, maneuver, polyline, travelMode);
            legs.add(new Leg(Collections.singletonList(step)));
            previousBearing = bearing;
        }
        return new Route(legs);
    }

    /**
     * @return the initial great-circle bearing from start to end, degrees clockwise from north in
     * [0, 360)
     */
    private static double bearing(LatLng start, LatLng end) {
        double startLat = Math.toRadians(start.latitude);
        double endLat = Math.toRadians(end.latitude);
        double deltaLng = Math.toRadians(end.longitude - start.longitude);
        double y = Math.sin(deltaLng) * Math.cos(endLat);
        double x = Math.cos(startLat) * Math.sin(endLat) - Math.sin(startLat) * Math.cos(endLat) * Math.cos(deltaLng);
        return (Math.toDegrees(Math.atan2(y, x)) + 360.0) % 360.0;
    }

    /**
     * @param turn change of direction in degrees, positive to the right
     * @return the server's maneuver name for the turn
     */
    private static String maneuverFor(double turn) {
        // The server names maneuvers from the roads, and also gives ramp, fork, merge, roundabout
        // and u-turn ones; this stub judges only the angle between legs.
        double normalized = ((turn % 360.0) + 540.0) % 360.0 - 180.0;
        double angle = Math.abs(normalized);
        String side = normalized > 0 ? "right" : "left";
        if (angle < 20) {
            return "straight";
        } else if (angle < 60) {
            return "turn-slight-" + side;
        } else if (angle < 135) {
            return "turn-" + side;
        }
        return "turn-sharp-" + side;
    }

    private static String instructionFor(String maneuver) {
        if ("straight".equals(maneuver)) {
            return "Continue <b>straight</b>";
        }
        String side = maneuver.endsWith("right") ? "right" : "left";
        if (maneuver.startsWith("turn-slight-")) {
            return "Slight <b>" + side + "</b>";
        } else if (maneuver.startsWith("turn-sharp-")) {
            return "Sharp <b>" + side + "</b>";
        }
        return "Turn <b>" + side + "</b>";
    }
}
