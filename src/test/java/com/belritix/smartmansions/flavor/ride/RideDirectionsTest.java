/*
 * Ride-flavor tests of turn-by-turn directions on the map of stops, built on the ride helpers for
 * opening the ride and moving the location. startAt places the rider, opens the map, switches it
 * to my-location mode and taps Start. The first test checks that route lines and the ticker
 * appear, that a move off route shows a warning, and that stopping removes the route. The second
 * test starts far from the ride's start, chooses a stop, and checks that the map routes to it.
 */
package com.belritix.smartmansions.flavor.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.belritix.smartmansions.AppHost;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.TourActivity;
import com.belritix.smartmansions.TourMapActivity;
import com.belritix.smartmansions.map.MapScreens;
import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * J24, ride flavor: turn-by-turn directions on the map of stops.
 */
@RunWith(RobolectricTestRunner.class)
public class RideDirectionsTest {

    /**
     * At the given place, the map of stops in my-location mode, Start tapped.
     */
    private static Activity startAt(AppHost host, TourActivity tour, double latitude, double longitude) throws Exception {
        // The location is set before the map opens, so Start routes from this point.
        RideGeofenceTest.walkTo(tour, latitude, longitude);
        MapScreens.tap(tour, R.id.tour_navigation_map_button);
        Activity stops = host.settle();
        stops.findViewById(R.id.extra_toggle_button).performClick();
        stops.findViewById(R.id.start_navigation).performClick();
        return stops;
    }

    @Test
    public void startRoutesTheRideWarnsOffRouteAndStopClearsIt() throws Exception {
        try (AppHost host = new AppHost()) {
            TourActivity tour = RideMapTest.openRide(host);
            Activity stops = startAt(host, tour, 41.4705, -71.3100);
            GoogleMap map = MapScreens.map(stops);
            host.settle();

            // The ride's own KML layer counts as 1 polyline; more than that means a direction
            // route was drawn, and after stopping exactly 1 must remain.
            int kml = 1;
            assertTrue(map.getPolylines().size() > kml);
            assertEquals(View.VISIBLE, stops.findViewById(R.id.direction_ticker).getVisibility());
            // A step of 0.0001 degrees north keeps the rider on the route, and the ticker reads
            // like "in 120 ft".
            RideGeofenceTest.walkTo(tour, 41.4706, -71.3100);
            String distance = ((TextView) stops.findViewById(R.id.distance_text)).getText().toString();
            assertTrue(distance, distance.matches("in \\d+ ft"));
            assertFalse(((TextView) stops.findViewById(R.id.direction_text)).getText().toString().isEmpty());

            // Moving 0.012 degrees of longitude east leaves the route and brings up a warning
            // dialog.
            RideGeofenceTest.walkTo(tour, 41.4705, -71.2980);
            Dialog warning = ShadowDialog.getLatestDialog();
            assertTrue(warning.isShowing());
            warning.dismiss();

            // Stopping clears the route lines and shows the Start button again.
            stops.findViewById(R.id.stop_direction).performClick();
            assertEquals(kml, map.getPolylines().size());
            assertEquals(View.VISIBLE, stops.findViewById(R.id.start_navigation).getVisibility());
        }
    }

    @Test
    public void chooseStopAwayFromTheStartRoutesToTheChosenStop() throws Exception {
        try (AppHost host = new AppHost()) {
            TourActivity tour = RideMapTest.openRide(host);
            // Starting away from the ride's start shows a dialog whose button2 leads to choosing a
            // stop.
            Activity stops = startAt(host, tour, 41.4830, -71.3050);
            ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
            host.settle();
            ExpandableListView list = stops.findViewById(R.id.map_floor_item_list);
            // The flat list position of child 1 in group 0 is computed first, because
            // performItemClick takes flat positions.
            list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 0);

            Activity route = host.settle();
            assertEquals(TourMapActivity.class, route.getClass());
            // Choosing that stop moves the tour pager to page 1, and the map draws a route beyond
            // the KML line.
            assertEquals(1, ((ViewPager) tour.findViewById(R.id.tour_pager)).getCurrentItem());
            assertTrue(MapScreens.map(route).getPolylines().size() > 1);
        }
    }
}
