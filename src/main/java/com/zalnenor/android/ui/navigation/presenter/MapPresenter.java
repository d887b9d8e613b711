/*
 * Drives turn-by-turn directions for the map screen: each start method builds a point list with
 * the current location first, and requestDirection hands it to DrawDirectionAsyncTask with this
 * presenter as the callback. A good answer is written raw to direction.json and then passed to the
 * view as the first route's steps, while any failure goes to the view's onDirectionRequestFailed.
 * The file is looked up again through WayPointManagerImpl on every use, so every file method does
 * nothing or fails when the tour cannot be found.
 */
package com.zalnenor.android.ui.navigation.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.belritix.smartmansions.R;
import com.belritix.smartmansions.data.TMansionRoom;
import com.belritix.smartmansions.direction.DrawDirectionAsyncTask;
import com.belritix.smartmansions.maputils.SphericalUtil;
import com.belritix.smartmansions.utils.FileLog;
import com.akexorcist.googledirection.DirectionCallback;
import com.akexorcist.googledirection.model.Direction;
import com.akexorcist.googledirection.model.Leg;
import com.akexorcist.googledirection.model.Route;
import com.akexorcist.googledirection.model.Step;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.zalnenor.android.ui.navigation.model.WayPointManagerImpl;
import com.zalnenor.android.ui.navigation.view.MapViewable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks for routes through DrawDirectionAsyncTask, keeps the last answer as JSON in the tour
 * folder ("direction.json") so the route can be shown again without asking, and hands the view
 * the route's steps. A route follows the tour's waypoints; without waypoints a route to a stop
 * follows the stops.
 */
public class MapPresenter implements MapPresentable, DirectionCallback {

    private static final String LOG_TAG = MapPresenter.class.getSimpleName();
    private static final String DIRECTION_JSON_FILE_NAME = "direction.json";
    /**
     * Maneuver names mapped to arrow drawables. The static block fills it once and it is only read
     * after that, so an unknown maneuver, an empty one or null all give -1.
     */
    private static final Map<String, Integer> DIRECTION_ARROWS = new HashMap<>();

    static {
        DIRECTION_ARROWS.put("straight", R.drawable.direction_arrow_straight);
        DIRECTION_ARROWS.put("turn-slight-left", R.drawable.direction_arrow_slight_left);
        DIRECTION_ARROWS.put("turn-slight-right", R.drawable.direction_arrow_slight_right);
        DIRECTION_ARROWS.put("turn-left", R.drawable.direction_arrow_left);
        DIRECTION_ARROWS.put("turn-right", R.drawable.direction_arrow_right);
        DIRECTION_ARROWS.put("turn-sharp-left", R.drawable.direction_arrow_sharp_left);
        DIRECTION_ARROWS.put("turn-sharp-right", R.drawable.direction_arrow_sharp_right);
    }

    private final Activity activity;
    private final MapViewable mapView;
    private final WayPointManagerImpl wayPointManager;

    public MapPresenter(Activity activity, MapViewable mapView, WayPointManagerImpl wayPointManager) {
        this.activity = activity;
        this.mapView = mapView;
        this.wayPointManager = wayPointManager;
    }

    @Override
    public boolean isDirectionJsonPresent() {
        File directionJsonFile = getDirectionJsonFile();
        // isFile rather than exists, so a folder with this name does not count as a kept answer.
        return directionJsonFile != null && directionJsonFile.isFile();
    }

    /**
     * A kept answer that cannot be read is deleted and reported as a failure.
     */
    @Override
    public void showDirectionFromJson() {
        File directionJsonFile = getDirectionJsonFile();
        if (directionJsonFile == null) {
            mapView.onDirectionRequestFailed();
            return;
        }
        try (Reader reader = new BufferedReader(new InputStreamReader(
                new FileInputStream(directionJsonFile), StandardCharsets.UTF_8))) {
            // The kept file is parsed into the same Direction model the request returns; a null
            // result falls through to the delete below.
            Direction direction = new Gson().fromJson(reader, Direction.class);
            if (direction != null && direction.isOK()) {
                mapView.onDirectionSuccess(getSteps(direction));
                return;
            }
        } catch (IOException | JsonParseException e) {
            FileLog.d(LOG_TAG, "Could not read " + directionJsonFile + ": " + e);
        }
        // Reached after a read or parse error, a null result or a non-OK status; the file is
        // deleted so that isDirectionJsonPresent reports false afterwards.
        deleteDirectionJsonFile();
        mapView.onDirectionRequestFailed();
    }

    @Override
    public void startCompleteDirectionMode(LatLng currentLocation) {
        List<LatLng> points = new ArrayList<>();
        // With no waypoints the list holds only this point, so requestDirection fails at once.
        points.add(currentLocation);
        points.addAll(wayPointManager.getWayPoints());
        requestDirection(points);
    }

    /**
     * The route joins the tour's route at its point nearest the current location and leaves it at
     * its point nearest the stop; when the stop's point comes first, the route goes straight to
     * the stop.
     */
    @Override
    public void startDirectionModeTillStop(ArrayList<TMansionRoom> rooms, LatLng currentLocation, LatLng stopLocation) {
        List<LatLng> tourRoute = wayPointManager.getWayPoints();
        // Room positions are used only when the file gave no points, and each room's latitude and
        // longitude text must parse as a double.
        if (tourRoute.isEmpty() && rooms != null) {
            for (TMansionRoom room : rooms) {
                tourRoute.add(new LatLng(Double.parseDouble(room.getRoomLattitude()),
                        Double.parseDouble(room.getRoomLongitude())));
            }
        }
        List<LatLng> points = new ArrayList<>();
        points.add(currentLocation);
        if (!tourRoute.isEmpty()) {
            int joinIndex = getNearestPointIndex(tourRoute, currentLocation);
            int leaveIndex = getNearestPointIndex(tourRoute, stopLocation);
            // Example: on the route A,B,C,D, with the current location nearest B (1) and the stop
            // nearest D (3), the points are current, B, C, D, stop. If the stop were nearest A
            // (0), then join 1 > leave 0, and only current and stop remain.
            if (joinIndex <= leaveIndex) {
                points.addAll(tourRoute.subList(joinIndex, leaveIndex + 1));
            }
        }
        // LatLng.equals compares coordinates, so a stop that is exactly the last point is not
        // added twice.
        if (!stopLocation.equals(points.get(points.size() - 1))) {
            points.add(stopLocation);
        }
        requestDirection(points);
    }

    @Override
    public int getDirectionArrowResId(String maneuver) {
        Integer resId = DIRECTION_ARROWS.get(maneuver);
        return resId != null ? resId : -1;
    }

    @Override
    public void deleteDirectionJsonFile() {
        File directionJsonFile = getDirectionJsonFile();
        // Only an existing file is deleted; if the delete fails it is only logged, and the old
        // answer stays.
        if (directionJsonFile != null && directionJsonFile.exists() && !directionJsonFile.delete()) {
            FileLog.d(LOG_TAG, "Could not delete " + directionJsonFile);
        }
    }

    @Override
    public void onDirectionSuccess(Direction direction, String rawBody) {
        // A failed answer is never saved, so the kept file still holds the last good answer.
        if (direction == null || !direction.isOK() || direction.getRouteList().isEmpty()) {
            FileLog.d(LOG_TAG, "No route, status " + (direction != null ? direction.getStatus() : null));
            mapView.onDirectionRequestFailed();
            return;
        }
        // The raw body is saved before the view is told, so showDirectionFromJson later parses
        // exactly what the service sent.
        saveDirectionJson(rawBody);
        mapView.onDirectionRequestComplete();
        mapView.onDirectionSuccess(getSteps(direction));
    }

    @Override
    public void onDirectionFailure(Throwable t) {
        FileLog.d(LOG_TAG, "Direction request failed: " + t);
        mapView.onDirectionRequestFailed();
    }

    /**
     * A route needs two points; with fewer the request fails at once.
     */
    private void requestDirection(List<LatLng> points) {
        // In this case the view gets failed without ever getting initiated.
        if (points.size() < 2) {
            FileLog.d(LOG_TAG, "Not enough points for a route: " + points.size());
            mapView.onDirectionRequestFailed();
            return;
        }
        mapView.onDirectionRequestInitiated();
        // The task is not kept, so this presenter cannot cancel it. Its answer comes back through
        // onDirectionSuccess or onDirectionFailure.
        new DrawDirectionAsyncTask(points, this,
                activity.getString(R.string.google_directions_api_key),
                activity.getResources().getBoolean(R.bool.file_Debug_enable)).execute();
    }

    /**
     * @return the steps of the answer's first route, leg after leg
     */
    private List<Step> getSteps(Direction direction) {
        List<Step> steps = new ArrayList<>();
        // The route list must not be empty; onDirectionSuccess checks this before calling.
        Route route = direction.getRouteList().get(0);
        for (Leg leg : route.getLegList()) {
            steps.addAll(leg.getStepList());
        }
        return steps;
    }

    private int getNearestPointIndex(List<LatLng> points, LatLng location) {
        // A strict less-than keeps the earliest index on ties, and an empty list gives 0.
        int nearestIndex = 0;
        double shortestDistance = Double.MAX_VALUE;
        for (int index = 0; index < points.size(); index++) {
            double distance = SphericalUtil.computeDistanceBetween(location, points.get(index));
            if (distance < shortestDistance) {
                shortestDistance = distance;
                nearestIndex = index;
            }
        }
        return nearestIndex;
    }

    private void saveDirectionJson(String json) {
        File directionJsonFile = getDirectionJsonFile();
        if (directionJsonFile == null) {
            return;
        }
        // FileOutputStream replaces any earlier answer, and a write error is only logged.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(directionJsonFile), StandardCharsets.UTF_8)) {
            writer.write(json);
        } catch (IOException e) {
            FileLog.d(LOG_TAG, "Could not save " + directionJsonFile + ": " + e);
        }
    }

    /**
     * @return the answer file in the tour folder, or null when the tour is not found
     */
    private File getDirectionJsonFile() {
        String contentPath = wayPointManager.getTourContentPath();
        // A null or empty path gives null, which every caller treats as no file.
        if (TextUtils.isEmpty(contentPath)) {
            return null;
        }
        return new File(contentPath, DIRECTION_JSON_FILE_NAME);
    }
}
