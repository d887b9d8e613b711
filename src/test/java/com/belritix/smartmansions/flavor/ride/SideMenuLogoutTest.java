/*
 * Opens the ride through RideMapTest.openRide and drives its side menu. The offices row starts a
 * view of the offices URL resource, the downloads row opens a screen that lists the user's ride,
 * and log out, once confirmed, returns to the login screen with the saved user, tours and ride
 * folder removed.
 */
package com.belritix.smartmansions.flavor.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.belritix.smartmansions.AppHost;
import com.belritix.smartmansions.AuthActivity;
import com.belritix.smartmansions.DownloadToursPopupActivity;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.SideMenu;
import com.zalnenor.android.ui.tour.selection.model.TourModel;
import com.zalnenor.android.ui.tour.selection.model.UserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * Ride flavor: the side menu's offices and downloads rows in the ride, and logout, which clears
 * the login and the content.
 */
@RunWith(RobolectricTestRunner.class)
public class SideMenuLogoutTest {
    @Test
    public void logoutClearsTheLoginAndTheContentAndOpensTheLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (AppHost host = new AppHost()) {
            Activity ride = RideMapTest.openRide(host);
            File content = new File(app.getFilesDir(), "CoastRide");

            SideMenu.open(ride).tap("Offices");
            // The application shadow records the started intent, whose data is the offices URL
            // string.
            assertEquals(app.getString(R.string.url_menu_eagle_rider_offices),
                    shadowOf(app).getNextStartedActivity().getDataString());

            // The ride's downloads come from the signed-in user.
            SideMenu.open(ride).tap("Manage downloads");
            Activity downloads = host.settle();
            assertEquals(DownloadToursPopupActivity.class, downloads.getClass());
            assertTrue(AppHost.visibleTexts(downloads.getWindow().getDecorView()).contains("Coast Ride"));
            // Finishing and settling brings the tour back on top, so the menu can be opened from
            // it again.
            downloads.finish();
            host.settle();

            SideMenu.open(ride).tap("Log out");
            // button1 is the positive button of the confirmation dialog.
            ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
            assertEquals(AuthActivity.class, host.settle().getClass());
            assertTrue(new UserModel(app).getUsers().isEmpty());
            assertTrue(new TourModel(app).getTours().isEmpty());
            // The ride's content folder is deleted as well as the saved login rows.
            assertFalse(content.exists());
        }
    }
}
