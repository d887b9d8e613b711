/*
 * Home-flavor tests of the side menu, driven through the SideMenu helper. The first test taps each
 * web link row and compares the started intent's data with its URL string resource. It then opens
 * the call-me page and the donate page. The second test checks that the "Tours" row returns home
 * from the transcript popup, the floor map and the tour screen. The third test checks the
 * analytics hits and the log-file line left by a home visit, the Explore row and a tour's floor
 * map. openTour starts the embedded Marble Hall tour with the extras and request code 103 that the
 * download screen uses.
 */
package com.belritix.smartmansions.flavor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.belritix.smartmansions.AppHost;
import com.belritix.smartmansions.DonateActivity;
import com.belritix.smartmansions.FloorMapActivity;
import com.belritix.smartmansions.InformationActivity;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.SideMenu;
import com.belritix.smartmansions.TourActivity;
import com.belritix.smartmansions.TranscriptPopupActivity;
import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/**
 * Home flavor: the link rows, the call-me page and the donate row of the side menu, its home
 * row inside the tour screens, and the log file and analytics hits the app's screens leave.
 */
@RunWith(RobolectricTestRunner.class)
public class SideMenuLinksTest {
    @Test
    public void eachLinkRowOpensItsOwnLinkBelowTheSignInRow() throws Exception {
        try (AppHost host = new AppHost()) {
            Activity home = host.grantPermissions().launchPastSplash();
            // "Sign in" is the first row, and the link rows follow it.
            assertEquals("Sign in", SideMenu.open(home).labels().get(0));
            // Each entry pairs a row label with the string resource holding the URL that the row
            // must open.
            Object[][] links = {{"Map", R.string.main_menu_one_web_url},
                    {"Which tour?", R.string.main_menu_two_web_url},
                    {"Restaurants", R.string.main_menu_three_web_url},
                    {"Accessibility", R.string.main_menu_four_web_url},
                    {"For seniors", R.string.main_menu_five_web_url},
                    {"More information", R.string.main_menu_six_web_url},
                    {"City guide", R.string.main_menu_seven_web_url},
                    {"Newport tours", R.string.main_menu_newport_tour_web_url},
                    {"More tours", R.string.main_menu_more_tour_web_url},
                    {"Newport 8", R.string.main_menu_newport_eigth_web_url}};
            for (Object[] link : links) {
                SideMenu.open(home).tap((String) link[0]);
                // getNextStartedActivity takes the next intent off the queue of started
                // activities, so each pass checks the intent from its own tap.
                Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                assertEquals((String) link[0], home.getString((Integer) link[1]), view.getDataString());
            }

            SideMenu.open(home).tap("Call us");
            Activity callMe = host.settle();
            assertEquals(InformationActivity.class, callMe.getClass());
            // The call-me page is loaded from the app's assets into the information web view.
            assertEquals("file:///android_asset/call_me.html",
                    shadowOf((WebView) callMe.findViewById(R.id.information_webpage)).getLastLoadedUrl());
            callMe.finish();
            host.settle();

            SideMenu.open(home).tap("Donate");
            Activity donate = host.settle();
            assertEquals(DonateActivity.class, donate.getClass());
            assertEquals(home.getString(R.string.url_donate_today),
                    shadowOf((WebView) donate.findViewById(R.id.donate_today_webpage)).getLastLoadedUrl());
            // The donate screen's back button returns to the same home activity.
            donate.findViewById(R.id.donate_navigation_back_button).performClick();
            assertEquals(home, host.settle());
        }
    }

    @Test
    public void homeRowGoesBackFromTheTourScreens() throws Exception {
        try (AppHost host = new AppHost()) {
            Activity home = host.grantPermissions().launchPastSplash();
            // The popup is started for a result with request code 1001, so "Tours" has to return
            // from a screen above home.
            TranscriptPopupActivity.launchPopupForResult(home, "<p>The hall</p>", 1001);
            Activity transcript = host.settle();
            assertEquals(TranscriptPopupActivity.class, transcript.getClass());
            SideMenu.open(transcript).tap("Tours");
            assertEquals(home, host.settle());

            // The tour opens on its floor map, whose home row closes the map and the tour.
            Activity floorMap = openTour(host, home);
            assertEquals(FloorMapActivity.class, floorMap.getClass());
            SideMenu.open(floorMap).tap("Tours");
            assertEquals(home, host.settle());

            // Back on the floor map leaves the tour screen underneath it on top.
            openTour(host, home).onBackPressed();
            Activity tourScreen = host.settle();
            assertEquals(TourActivity.class, tourScreen.getClass());
            SideMenu.open(tourScreen).tap("Tours");
            assertEquals(home, host.settle());
        }
    }

    @Test
    public void logLinesGoToTheLogFileAndAnalyticsKeepsScreensEventsAndClicks() throws Exception {
        try (AppHost host = new AppHost()) {
            Activity home = host.grantPermissions().launchPastSplash();
            // The screen that Explore opens is finished straight away; only its log line and click
            // hit are needed.
            SideMenu.open(home).tap("Explore");
            host.settle().finish();
            host.settle();
            openTour(host, home);

            List<Map<String, String>> hits = Tracker.getSentHits();
            String tid = home.getString(R.string.google_analytics_tracker_id);
            // containsAll needs each map to equal a sent hit exactly, tracker id included.
            assertTrue(hits.toString(), hits.containsAll(List.of(
                    Map.of("type", "screenview", "screen", "HomeView", "tid", tid),
                    Map.of("type", "event", "category", "Button Click", "action", "Explore : MainMenuView", "tid", tid),
                    Map.of("type", "event", "category", "FloorMapView", "action", "Floor1", "tid", tid))));
            // The log file sits in the files directory under the name in the log_file_name
            // resource; Explore's tap writes "D/MainMenuView: goToLearn" to it.
            String log = new String(Files.readAllBytes(new File(home.getFilesDir(),
                    home.getString(R.string.log_file_name)).toPath()));
            assertTrue(log.contains("D/MainMenuView: goToLearn"));
        }
    }

    /** Opens the embedded tour the way the download screen does. */
    private static Activity openTour(AppHost host, Activity home) throws Exception {
        // The mansion id marblehall and tour name MarbleHallTour point at the embedded tour
        // unpacked at start.
        Intent tour = new Intent(home, TourActivity.class);
        tour.putExtra("extra_mansion_id", "marblehall");
        tour.putExtra("extra_mansion_tour_name", "MarbleHallTour");
        home.startActivityForResult(tour, 103);
        return host.settle();
    }
}
