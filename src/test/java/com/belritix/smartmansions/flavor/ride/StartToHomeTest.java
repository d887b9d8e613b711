package com.belritix.smartmansions.flavor.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.EditText;

import com.belritix.smartmansions.AppHost;
import com.belritix.smartmansions.AuthActivity;
import com.belritix.smartmansions.AuthSplashActivity;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.SampleContent;
import com.belritix.smartmansions.app.SmartMansion;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.stubs.servers.AwsPasswordServer;
import com.belritix.smartmansions.stubs.servers.ContentServer;
import com.belritix.smartmansions.stubs.servers.SntpServer;
import com.zalnenor.android.ui.tour.selection.view.TourSelectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * J1, ride flavor: the first start asks for the tour password, and the AWS login leads to the
 * list of the rides that have not expired.
 */
@RunWith(RobolectricTestRunner.class)
public class StartToHomeTest {
    @Test
    public void logsInWithTheTourPasswordToTheRideList() throws Exception {
        try (AppHost host = new AppHost()) {
            host.serve(new SntpServer()).start(SntpServer.PORT);
            host.serve(new AwsPasswordServer()).start(AwsPasswordServer.PORT);
            host.serve(new ContentServer()).start(ContentServer.PORT);
            Activity login = host.grantPermissions().launch();
            assertEquals(AuthActivity.class, login.getClass());

            // The welcome dialog is closed before the password is typed.
            ShadowDialog.getLatestDialog().findViewById(R.id.button_close).performClick();
            ((EditText) login.findViewById(R.id.enter_password_edittext)).setText("coast2026");
            login.findViewById(R.id.button_login).performClick();
            // Waits for any screen other than the login screen.
            Activity home = host.settleUntil(() -> host.current() != login);

            assertEquals(TourSelectionActivity.class, home.getClass());
            List<String> texts = AppHost.visibleTexts(home.getWindow().getDecorView());
            assertTrue(texts.toString(), texts.contains("Coast Ride"));
            assertFalse(texts.toString(), texts.contains("Old Town Ride"));
        }
    }

    @Test
    public void aSplashLeftBeforeItsTimeoutOpensNothing() throws Exception {
        try (AppHost host = new AppHost()) {
            host.serve(new SntpServer()).start(SntpServer.PORT);
            Application app = RuntimeEnvironment.getApplication();
            SmartMansion data = ((SmartMansionApplication) app).getSmartMansionApp();
            // The load begun when the app started is allowed to finish first, so the onCreate
            // below starts a fresh one.
            SampleContent.waitForData(data);
            // The data loads again, so the splash timeout is still pending when the splash opens.
            data.onCreate(app);
            // Only create runs; the splash is never started or resumed.
            ActivityController<AuthSplashActivity> splash = Robolectric.buildActivity(AuthSplashActivity.class).create();
            // The user leaves at once.
            splash.get().onBackPressed();
            splash.destroy();
            // Waits for the reload to finish before checking for a started activity.
            SampleContent.waitForData(data);
            // Polls at most 30 times, idling the main looper and sleeping 100 ms each time, about
            // three seconds, and stops early if an activity start is recorded.
            for (int i = 0; i < 30 && shadowOf(app).peekNextStartedActivity() == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            // No start of any activity was recorded.
            assertNull(shadowOf(app).getNextStartedActivity());
        }
    }
}
