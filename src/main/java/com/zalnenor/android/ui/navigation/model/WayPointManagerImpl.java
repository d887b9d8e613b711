package com.zalnenor.android.ui.navigation.model;

import android.app.Activity;
import android.text.TextUtils;

import com.belritix.smartmansions.R;
import com.belritix.smartmansions.app.SmartMansion;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.data.TTour;
import com.belritix.smartmansions.data.ride.TRide;
import com.belritix.smartmansions.data.ride.TUser;
import com.belritix.smartmansions.utils.FileLog;
import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The route points of the tour the map screen shows. The tour is the one the screen was started
 * for: its intent names the mansion ("extra_mansion_id") and the tour ("extra_mansion_tour_name"),
 * a ride of the signed-in user when the ride feature is on. The points come from the tour's
 * waypoints.txt, one "latitude,longitude" per line.
 */
public class WayPointManagerImpl {

    private static final String LOG_TAG = WayPointManagerImpl.class.getSimpleName();
    private static final String COORDINATE_SEPARATOR = ",";

    private final Activity activity;

    public WayPointManagerImpl(Activity activity) {
        this.activity = activity;
    }

    /**
     * @return the tour's content folder, or null when the tour is not found
     */
    public String getTourContentPath() {
        // Ride and mansion tour exclude each other. findRide gives null when the ride feature is
        // off and findTour gives null when it is on, so at most one lookup can succeed.
        TRide ride = findRide();
        if (ride != null) {
            return ride.getContentPath();
        }
        TTour tour = findTour();
        return tour != null ? tour.getContentPath() : null;
    }

    /**
     * Lines that are not two numbers are skipped.
     *
     * @return the waypoints in file order; empty when the tour or its file is missing
     */
    public List<LatLng> getWayPoints() {
        List<LatLng> wayPoints = new ArrayList<>();
        String wayPointsFilePath = getWayPointsFilePath();
        if (TextUtils.isEmpty(wayPointsFilePath)) {
            return wayPoints;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(wayPointsFilePath))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // split drops trailing empty strings, so "1.5,2.5," still gives two values.
                // "1.5,,2.5" gives three and a blank line gives one, so both are skipped.
                String[] values = line.trim().split(COORDINATE_SEPARATOR);
                if (values.length != 2) {
                    continue;
                }
                try {
                    // LatLng clamps the latitude to -90..90 and wraps the longitude, so numbers
                    // out of range are bent rather than skipped.
                    wayPoints.add(new LatLng(Double.parseDouble(values[0].trim()), Double.parseDouble(values[1].trim())));
                } catch (NumberFormatException e) {
                    FileLog.d(LOG_TAG, "Skipping waypoint line " + line);
                }
            }
        } catch (IOException e) {
            // The points read before the error are still returned. The caller cannot tell them
            // from a complete list.
            FileLog.d(LOG_TAG, "Could not read waypoints " + wayPointsFilePath + ": " + e);
        }
        return wayPoints;
    }

    private String getWayPointsFilePath() {
        TRide ride = findRide();
        if (ride != null) {
            return ride.getWayPointsFilePath();
        }
        TTour tour = findTour();
        return tour != null ? tour.getWayPointsFilePath() : null;
    }

    private SmartMansion getSmartMansion() {
        return ((SmartMansionApplication) activity.getApplication()).getSmartMansionApp();
    }

    private TRide findRide() {
        // The flag is read on every call and decides between a ride and a mansion tour.
        if (!activity.getResources().getBoolean(R.bool.enable_ride_feature)) {
            return null;
        }
        TUser user = getSmartMansion().getUser();
        // Without a signed-in user there is no ride. With the feature on, findTour gives nothing
        // either, so the callers get null.
        return user != null ? user.findTourByName(activity.getIntent().getStringExtra("extra_mansion_tour_name")) : null;
    }

    private TTour findTour() {
        if (activity.getResources().getBoolean(R.bool.enable_ride_feature)) {
            return null;
        }
        return getSmartMansion().getMansionTour(activity.getIntent().getStringExtra("extra_mansion_id"),
                activity.getIntent().getStringExtra("extra_mansion_tour_name"));
    }
}
