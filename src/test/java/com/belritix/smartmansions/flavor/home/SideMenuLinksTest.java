package com.belritix.smartmansions.flavor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.belritix.smartmansions.AppHost;
import com.belritix.smartmansions.DonateActivity;
import com.belritix.smartmansions.InformationActivity;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.SideMenu;
import com.belritix.smartmansions.TourActivity;
import com.belritix.smartmansions.TranscriptPopupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Home flavor: the link rows, the call-me page and the donate row of the side menu, and its home
 * row inside the tour screens.
 */
@RunWith(RobolectricTestRunner.class)
public class SideMenuLinksTest {
    @Test
    public void eachLinkRowOpensItsOwnLinkBelowTheSignInRow() throws Exception {
        try (AppHost host = new AppHost()) {
            Activity home = host.grantPermissions().launchPastSplash();
            assertEquals("Sign in", SideMenu.open(home).labels().get(0));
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
                Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                assertEquals((String) link[0], home.getString((Integer) link[1]), view.getDataString());
            }

            SideMenu.open(home).tap("Call us");
            Activity callMe = host.settle();
            assertEquals(InformationActivity.class, callMe.getClass());
            assertEquals("file:///android_asset/call_me.html",
                    shadowOf((WebView) callMe.findViewById(R.id.information_webpage)).getLastLoadedUrl());
            callMe.finish();
            host.settle();

            SideMenu.open(home).tap("Donate");
            Activity donate = host.settle();
            assertEquals(DonateActivity.class, donate.getClass());
            assertEquals(home.getString(R.string.url_donate_today),
                    shadowOf((WebView) donate.findViewById(R.id.donate_today_webpage)).getLastLoadedUrl());
            donate.findViewById(R.id.donate_navigation_back_button).performClick();
            assertEquals(home, host.settle());
        }
    }

    @Test
    public void homeRowGoesBackFromTheTourScreens() throws Exception {
        try (AppHost host = new AppHost()) {
            Activity home = host.grantPermissions().launchPastSplash();
            TranscriptPopupActivity.launchPopupForResult(home, "<p>The hall</p>", 1001);
            Activity transcript = host.settle();
            assertEquals(TranscriptPopupActivity.class, transcript.getClass());
            SideMenu.open(transcript).tap("Tours");
            assertEquals(home, host.settle());

            Intent tour = new Intent(home, TourActivity.class);
            tour.putExtra("extra_mansion_id", "marblehall");
            tour.putExtra("extra_mansion_tour_name", "MarbleHallTour");
            home.startActivityForResult(tour, 103);
            Activity tourScreen = host.settle();
            assertEquals(TourActivity.class, tourScreen.getClass());
            SideMenu.open(tourScreen).tap("Tours");
            assertEquals(home, host.settle());
        }
    }
}
