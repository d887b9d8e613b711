/*
 * Starts the ridelegacy app from an already stored login and logs out through the ride's side
 * menu. The preferences get the valid-password flag and a tour_data answer, and sample ride
 * content is placed where a download would leave it. Then the app is launched straight into the
 * ride. Confirming the log-out dialog must lead to the login screen, remove tour_data and delete
 * the ride's content directory.
 */
package com.belritix.smartmansions.flavor.ridelegacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.belritix.smartmansions.AppHost;
import com.belritix.smartmansions.AuthActivity;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.SampleContent;
import com.belritix.smartmansions.SideMenu;
import com.belritix.smartmansions.TourActivity;
import com.belritix.smartmansions.flavor.ride.RideLoginTest;
import com.belritix.smartmansions.stubs.servers.SntpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * Ridelegacy flavor: from a stored login the app opens the ride; logout from its side menu
 * clears the stored login and the content and opens the login.
 */
@RunWith(RobolectricTestRunner.class)
public class SideMenuLogoutTest {
    @Test
    public void logoutClearsTheStoredLoginAndTheContent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (AppHost host = new AppHost()) {
            host.serve(new SntpServer()).start(SntpServer.PORT);
            // Both the flag and tour_data are written, because the test expects a launch from this
            // state to open the ride directly.
            app.getSharedPreferences("smartmantionsprefsfile", Context.MODE_PRIVATE).edit()
                    .putBoolean("valid_password_already_entered_", true)
                    .putString("tour_data", "{\"password\":\"coast2026\",\"user_name\":\"Ada Rider\","
                            + "\"expiry_date\":\"2099-12-31\",\"tour_name\":\"Coast Ride\","
                            + "\"tour_link\":\"http://127.0.0.1:8765/rides/CoastRide.zip\"}")
                    .commit();
            File content = new File(app.getFilesDir(), "CoastRide");
            // The content goes in the CoastRide directory under the files directory, which matches
            // the CoastRide.zip link, and the test later checks that this same directory is
            // deleted.
            SampleContent.install("ride", content);
            // Restarting the data happens after the login and content are in place, as the other
            // ridelegacy tests do before a fresh start.
            RideLoginTest.restartData(app);
            Activity ride = host.grantPermissions().launch();
            assertEquals(TourActivity.class, ride.getClass());

            SideMenu.open(ride).tap("Log out");
            // Tapping Log out only opens a confirmation dialog, and its first button confirms it.
            ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
            assertEquals(AuthActivity.class, host.settle().getClass());
            assertNull(app.getSharedPreferences("smartmantionsprefsfile", Context.MODE_PRIVATE).getString("tour_data", null));
            assertFalse(content.exists());
        }
    }
}
