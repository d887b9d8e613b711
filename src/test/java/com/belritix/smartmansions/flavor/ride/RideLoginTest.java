package com.belritix.smartmansions.flavor.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.belritix.smartmansions.AppHost;
import com.belritix.smartmansions.AuthActivity;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.SampleContent;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.stubs.servers.AwsPasswordServer;
import com.belritix.smartmansions.stubs.servers.ContentServer;
import com.belritix.smartmansions.stubs.servers.HttpStandIn;
import com.belritix.smartmansions.stubs.servers.SntpServer;
import com.sun.net.httpserver.HttpExchange;
import com.zalnenor.android.ui.tour.selection.model.TourModel;
import com.zalnenor.android.ui.tour.selection.model.UserModel;
import com.zalnenor.android.ui.tour.selection.view.TourSelectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

/**
 * The ride flavor's start and AWS login: network time, the login screen, the stored login.
 */
@RunWith(RobolectricTestRunner.class)
public class RideLoginTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void theDateComesFromTheTimeServerElseFromTheDevice() throws Exception {
        try (AppHost host = new AppHost()) {
            // No time server answers: the device clock is taken once the request times out.
            host.grantPermissions().launch();
            assertEquals(AuthActivity.class, host.settleUntil(() -> host.current() instanceof AuthActivity).getClass());
            // The date taken from the device clock must be within one minute of the test's own
            // clock.
            assertTrue(Math.abs(currentDate().getTimeInMillis() - System.currentTimeMillis()) < 60000);

            // The offset is 5 × 365 × 24 × 3600 × 1000 = 157,680,000,000 ms; the long literal
            // keeps the product from overflowing int.
            host.serve(new SntpServer(5 * 365L * 24 * 3600 * 1000)).start(SntpServer.PORT);
            host.launch();
            assertEquals(AuthActivity.class, host.settleUntil(() -> host.current() instanceof AuthActivity).getClass());
            // Five years of 365 days fall short of five calendar years, so the year may land one
            // off near a year boundary; the delta of 1 allows that.
            assertEquals(Calendar.getInstance().get(Calendar.YEAR) + 5, currentDate().get(Calendar.YEAR), 1);
        }
    }

    @Test
    public void logsInWithTheServerAndTheNextStartGoesToTheList() throws Exception {
        try (AppHost host = new AppHost()) {
            host.serve(new SntpServer()).start(SntpServer.PORT);
            host.serve(new ContentServer()).start(ContentServer.PORT);
            Activity login = host.grantPermissions().launch();
            assertEquals(AuthActivity.class, login.getClass());
            TextView welcome = ShadowDialog.getLatestDialog().findViewById(R.id.welcome_text);
            assertTrue(welcome.getText().toString().contains(mApp.getString(R.string.app_name)));
            ShadowDialog.getLatestDialog().findViewById(R.id.button_close).performClick();
            // Closing hides the dialog that was shown last.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());

            login.findViewById(R.id.contact_support_button).performClick();
            // The application shadow records the VIEW intent that the support button starts, with
            // the support URL as its data.
            Intent support = shadowOf(mApp).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, support.getAction());
            assertEquals(mApp.getString(R.string.url_contact_support), support.getDataString());

            EditText password = login.findViewById(R.id.enter_password_edittext);
            password.setText("coa");
            // The short entry leaves the button disabled; the full password enables it.
            assertFalse(login.findViewById(R.id.button_login).isEnabled());
            password.setText("coast2026");
            assertTrue(login.findViewById(R.id.button_login).isEnabled());
            // The server is not up yet.
            String failure = tapLogin(host, login);
            // Nothing listens on the password port yet, so the error names the local address; the
            // message is passed in so a failed assertion shows it.
            assertTrue(failure, failure.contains("127.0.0.1"));
            // An empty answer said to be gzipped fails without a message of its own.
            HttpStandIn empty = host.serve(new HttpStandIn() {
                @Override
                protected void handle(HttpExchange exchange) throws IOException {
                    exchange.getResponseHeaders().set("Content-Encoding", "gzip");
                    // A length of -1 means no body, so a 200 that claims gzip has nothing to
                    // inflate, and the error shown is EOFException.
                    exchange.sendResponseHeaders(200, -1);
                }
            });
            empty.start(AwsPasswordServer.PORT);
            assertEquals("java.io.EOFException", tapLogin(host, login));
            empty.stop();

            host.serve(new AwsPasswordServer()).start(AwsPasswordServer.PORT);
            password.setText("wrong2026");
            assertEquals("Invalid password", tapLogin(host, login));

            password.setText("coast2026");
            login.findViewById(R.id.button_login).performClick();
            // A successful login leaves the login screen for the filled list and stores the user
            // and its two tours in the local database.
            Activity list = host.settleUntil(() -> RideListTest.listShown(host));
            assertEquals(TourSelectionActivity.class, list.getClass());
            assertEquals("Ada Rider", new UserModel(mApp).getUsers().get(0).getUserName());
            assertEquals(2, new TourModel(mApp).getTours().size());

            // The next start of the app: the data is read again, an expired ride's content goes.
            File expired = new File(mApp.getFilesDir(), "OldTownRide");
            SampleContent.install("ride", expired);
            // Content for an extra ride is installed before the data is read again.
            restartData(mApp);
            host.launch();
            list = host.settleUntil(() -> RideListTest.listShown(host));
            assertEquals(TourSelectionActivity.class, list.getClass());
            // The visible texts show the current ride and the user, but not the expired ride,
            // whose folder has been deleted.
            List<String> texts = AppHost.visibleTexts(list.getWindow().getDecorView());
            assertTrue(texts.toString(), texts.contains("Coast Ride") && texts.contains("Ada Rider"));
            assertFalse(texts.toString(), texts.contains("Old Town Ride"));
            assertFalse(expired.exists());
        }
    }

    /**
     * Reads the app's data again, as the next start of the app does.
     */
    public static void restartData(Application app) throws InterruptedException {
        ((SmartMansionApplication) app).getSmartMansionApp().onCreate(app);
        // Waits on the reloaded data, so a launch that follows sees it.
        SampleContent.waitForData(((SmartMansionApplication) app).getSmartMansionApp());
    }

    private Calendar currentDate() {
        Calendar date = Calendar.getInstance();
        // The application's current date is the network time when a time server answered, else the
        // device's time.
        date.setTime(((SmartMansionApplication) mApp).getCurrentDate());
        return date;
    }

    /**
     * @return the wrong-password text, visible, after a login that fails
     */
    public static String tapLogin(AppHost host, Activity login) throws Exception {
        TextView message = login.findViewById(R.id.wrong_password_text);
        // The text before the click is kept because only a change to it ends the wait below.
        String before = message.getText().toString();
        login.findViewById(R.id.button_login).performClick();
        // The login screen must still be on top when the message changes.
        assertEquals(login, host.settleUntil(() -> !before.equals(message.getText().toString())));
        assertTrue(message.isShown());
        return message.getText().toString();
    }
}
