package com.belritix.smartmansions.flavor.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;

import com.belritix.smartmansions.AppHost;
import com.belritix.smartmansions.AuthActivity;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.SampleContent;
import com.belritix.smartmansions.SideMenu;
import com.belritix.smartmansions.stubs.servers.AwsPasswordServer;
import com.belritix.smartmansions.stubs.servers.SntpServer;
import com.zalnenor.android.ui.tour.selection.model.TourModel;
import com.zalnenor.android.ui.tour.selection.model.UserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * Ride flavor: the side menu's offices row, and logout, which clears the login and the content.
 */
@RunWith(RobolectricTestRunner.class)
public class SideMenuLogoutTest {
    @Test
    public void logoutClearsTheLoginAndTheContentAndOpensTheLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (AppHost host = new AppHost()) {
            host.serve(new SntpServer()).start(SntpServer.PORT);
            host.serve(new AwsPasswordServer()).start(AwsPasswordServer.PORT);
            Activity login = host.grantPermissions().launch();
            ShadowDialog.getLatestDialog().findViewById(R.id.button_close).performClick();
            ((EditText) login.findViewById(R.id.enter_password_edittext)).setText("coast2026");
            login.findViewById(R.id.button_login).performClick();
            Activity rides = host.settle();
            File content = new File(app.getFilesDir(), "CoastRide");
            SampleContent.install("ride", content);

            SideMenu.open(rides).tap("Offices");
            assertEquals(app.getString(R.string.url_menu_eagle_rider_offices),
                    shadowOf(app).getNextStartedActivity().getDataString());

            SideMenu.open(rides).tap("Log out");
            ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
            assertEquals(AuthActivity.class, host.settle().getClass());
            assertTrue(new UserModel(app).getUsers().isEmpty());
            assertTrue(new TourModel(app).getTours().isEmpty());
            assertFalse(content.exists());
        }
    }
}
