/*
 * Checks the ride's map of stops and the near-me search. openRide is shared with the geofence and
 * side-menu tests: it clears any tracker left from an earlier test, logs in with the tour
 * password, puts the ride's content on disk, has the app read it, and opens the tour screen for it
 * directly. The map test inspects the GoogleMap's markers, circles, polylines and overlays, opens
 * a stop by its marker and info window, and checks that the preview toggle keeps its state for the
 * next opening of the map.
 */
package com.belritix.smartmansions.flavor.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ToggleButton;

import androidx.viewpager.widget.ViewPager;

import com.belritix.smartmansions.AppHost;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.SampleContent;
import com.belritix.smartmansions.TourActivity;
import com.belritix.smartmansions.TourMapActivity;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.map.MapScreens;
import com.belritix.smartmansions.service.TourGeofenceTracker;
import com.belritix.smartmansions.stubs.servers.AwsPasswordServer;
import com.belritix.smartmansions.stubs.servers.SntpServer;
import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * J21, ride flavor: the ride's map of stops, opened from a stop's map button, and the near-me
 * search.
 */
@RunWith(RobolectricTestRunner.class)
public class RideMapTest {

    /**
     * The tour password login to the ride list, the ride downloaded (its content put in place and
     * read, as the download does) and opened.
     */
    static TourActivity openRide(AppHost host) throws Exception {
        // A new process: no tracker is left from an earlier run in this JVM.
        TourGeofenceTracker.onDestroyInstance();
        host.serve(new SntpServer()).start(SntpServer.PORT);
        host.serve(new AwsPasswordServer()).start(AwsPasswordServer.PORT);
        Activity login = host.grantPermissions().launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_close).performClick();
        ((EditText) login.findViewById(R.id.enter_password_edittext)).setText("coast2026");
        login.findViewById(R.id.button_login).performClick();
        // The screen after login is used for its files directory, its application and to start the
        // tour.
        Activity rides = host.settle();
        SampleContent.install("ride", new File(rides.getFilesDir(), "CoastRide"));
        ((SmartMansionApplication) rides.getApplication()).getSmartMansionApp().updateMansionData();
        // The tour screen is started directly with the ride-name extra instead of through a tap on
        // a row.
        rides.startActivity(new Intent(rides, TourActivity.class).putExtra("extra_mansion_tour_name", "Coast Ride"));
        return (TourActivity) host.settle();
    }

    @Test
    public void drawsTheStopsAndOpensATappedStop() throws Exception {
        try (AppHost host = new AppHost()) {
            TourActivity tour = openRide(host);
            MapScreens.tap(tour, R.id.tour_navigation_map_button);
            Activity stops = host.settle();
            assertEquals(TourMapActivity.class, stops.getClass());
            GoogleMap map = MapScreens.map(stops);

            // four stops, the cross point into set 2, the KML route's start and finish
            assertEquals(7, map.getMarkers().size());
            assertEquals("3 Cliff Walk", map.getMarkers().get(2).getTitle());
            assertEquals("x2", map.getMarkers().get(4).getTitle());
            // Five circles, as many as the four stops and the cross point; the first has a radius
            // of 40 metres.
            assertEquals(5, map.getCircles().size());
            assertEquals(40, map.getCircles().get(0).getRadius(), 0);
            assertFalse(map.getPolylines().isEmpty());
            assertEquals(1, map.getTileOverlays().size());
            // With MAP_TYPE_NONE the map draws no base tiles of its own, so the map comes from the
            // single tile overlay.
            assertEquals(GoogleMap.MAP_TYPE_NONE, map.getMapType());
            ToggleButton preview = stops.findViewById(R.id.extra_toggle_button);
            // The preview toggle starts checked; this click turns it off, which the next opening
            // of the map shows.
            assertTrue(preview.isChecked());
            preview.performClick();

            // Tapping the second marker and then its info window returns to the same tour screen,
            // at pager page 1.
            map.performMarkerClick(map.getMarkers().get(1));
            map.performInfoWindowClick();
            assertEquals(tour, host.settle());
            assertEquals(1, ((ViewPager) tour.findViewById(R.id.tour_pager)).getCurrentItem());

            MapScreens.tap(tour, R.id.tour_navigation_map_button);
            stops = host.settle();
            assertFalse(((ToggleButton) stops.findViewById(R.id.extra_toggle_button)).isChecked());

            // The extra button opens a list dialog; item 4 of that list starts the near-me search.
            stops.findViewById(R.id.floor_navigation_extra_button).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 4, 4);
            Intent search = shadowOf(stops).getNextStartedActivity();
            // The search is a geo query sent to the Maps app package.
            assertEquals("geo:0,0?q=eaglerider", search.getDataString());
            assertEquals("com.google.android.apps.maps", search.getPackage());
        }
    }
}
