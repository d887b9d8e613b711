/*
 * Drives the ridelegacy flavor from start to finish in Robolectric through AppHost. Each test
 * starts its own local stub servers for time, the legacy password check and ride content, or
 * leaves one down on purpose. Each test then goes through signIn, which launches the app, enters a
 * name on the sign-in screen and closes the dialog over the password screen. After that it types a
 * tour password and taps login. The checks read the app's shared preferences, the files under its
 * files directory and the latest dialog Robolectric recorded, covering the download screen, the
 * opened ride and what a later start shows.
 */
package com.belritix.smartmansions.flavor.ridelegacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.belritix.smartmansions.AppHost;
import com.belritix.smartmansions.AuthActivity;
import com.belritix.smartmansions.DownloadTourActivity;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.TourActivity;
import com.belritix.smartmansions.flavor.ride.RideListTest;
import com.belritix.smartmansions.flavor.ride.RideLoginTest;
import com.belritix.smartmansions.stubs.servers.ContentServer;
import com.belritix.smartmansions.stubs.servers.LegacyPasswordServer;
import com.belritix.smartmansions.stubs.servers.SntpServer;
import com.firebase.ui.auth.SignInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The ridelegacy flavor: sign-in at start, the legacy password login and the single-ride
 * download screen (DownloadTourActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class RideLegacyTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * The tests read the app's login state from this file, so its name and the keys used below
     * must match the ones the app writes.
     */
    private final SharedPreferences mPrefs = mApp.getSharedPreferences("smartmantionsprefsfile", Context.MODE_PRIVATE);

    @Test
    public void cancellingTheSignInAtStartClosesTheApp() throws Exception {
        try (AppHost host = new AppHost()) {
            // Only the time server is started, since this test never gets past the sign-in screen.
            host.serve(new SntpServer()).start(SntpServer.PORT);
            Activity signIn = host.grantPermissions().launch();
            assertEquals(SignInActivity.class, signIn.getClass());
            signIn.onBackPressed();
            // Backing out of the sign-in leaves no screen on top, and the test expects settle to
            // report that as null.
            assertNull(host.settle());
        }
    }

    @Test
    public void logsInDownloadsTheRideAndTheNextStartOpensIt() throws Exception {
        try (AppHost host = new AppHost()) {
            host.serve(new SntpServer()).start(SntpServer.PORT);
            host.serve(new ContentServer()).start(ContentServer.PORT);
            Activity login = signIn(host);
            EditText password = login.findViewById(R.id.enter_password_edittext);
            password.setText("coast2026");
            // The server is not up yet.
            assertEquals(mApp.getString(R.string.message_redeem_password_failed), RideLoginTest.tapLogin(host, login));
            host.serve(new LegacyPasswordServer()).start(LegacyPasswordServer.PORT);
            password.setText("wrong2026");
            // With the server up, a wrong password shows the server's own message text instead of
            // the generic failure string.
            assertEquals("Invalid password", RideLoginTest.tapLogin(host, login));

            password.setText("coast2026");
            // This tap is made directly because success is expected to leave the login screen, and
            // the next line waits for whatever screen replaces it.
            login.findViewById(R.id.button_login).performClick();
            Activity download = host.settleUntil(() -> host.current() != login);
            assertEquals(DownloadTourActivity.class, download.getClass());
            // A successful login stores the flag and keeps the server's answer as tour_data, and
            // that answer carries the user's display name; the second assertion prints the stored
            // text if the name is missing.
            assertTrue(mPrefs.getBoolean("valid_password_already_entered_", false));
            assertTrue(mPrefs.getString("tour_data", ""), mPrefs.getString("tour_data", "").contains("Ada Rider"));

            // The welcome dialog over the download screen greets the user by the name from that
            // answer.
            TextView welcome = ShadowDialog.getLatestDialog().findViewById(R.id.welcome_user_text);
            assertEquals(mApp.getString(R.string.welcome_user_text, "Ada Rider"), welcome.getText().toString());
            ShadowDialog.getLatestDialog().findViewById(R.id.button_download).performClick();
            RideListTest.assertOpens(host.settleUntil(() -> host.current() instanceof TourActivity), "Coast Ride");
            // The old download screen, now under the ride, is checked afterwards: its bar reached
            // 100, and the ride's database was unpacked to CoastRide/CoastRide.sqlite.
            assertEquals(100f, ((RoundCornerProgressBar) download.findViewById(R.id.download_progress_bar)).getProgress(), 0);
            assertTrue(new File(mApp.getFilesDir(), "CoastRide/CoastRide.sqlite").isFile());

            // The next start: the stored login is valid and the ride is on disk.
            RideLoginTest.restartData(mApp);
            // On the relaunch the ride opens at once, with no sign-in, login or download screen in
            // between.
            host.launch();
            RideListTest.assertOpens(host.settleUntil(() -> host.current() instanceof TourActivity), "Coast Ride");
        }
    }

    @Test
    public void aDownloadScreenRecreatedDuringTheDownloadDownloadsAgain() throws Exception {
        try (AppHost host = new AppHost()) {
            host.serve(new SntpServer()).start(SntpServer.PORT);
            host.serve(new LegacyPasswordServer()).start(LegacyPasswordServer.PORT);
            host.serve(new ContentServer()).start(ContentServer.PORT);
            Activity login = signIn(host);
            ((EditText) login.findViewById(R.id.enter_password_edittext)).setText("coast2026");
            login.findViewById(R.id.button_login).performClick();
            Activity download = host.settleUntil(() -> host.current() != login);
            Dialog welcome = ShadowDialog.getLatestDialog();
            welcome.findViewById(R.id.button_download).performClick();
            // Recreated (as on a rotation) while the service downloads: the old screen hears no
            // more of it, and the new one offers the download.
            download.recreate();
            File ride = new File(mApp.getFilesDir(), "CoastRide/CoastRide.sqlite");
            // The wait is on the database file, not on a screen, because the download goes on
            // through the recreation and only its result is certain.
            Activity again = host.settleUntil(ride::isFile);
            assertTrue(ride.isFile());
            // The screen on top is a new DownloadTourActivity instance with a new welcome dialog,
            // so the download is offered again from there.
            assertEquals(DownloadTourActivity.class, again.getClass());
            assertNotSame(download, again);
            assertNotSame(welcome, ShadowDialog.getLatestDialog());
            ShadowDialog.getLatestDialog().findViewById(R.id.button_download).performClick();
            RideListTest.assertOpens(host.settleUntil(() -> host.current() instanceof TourActivity), "Coast Ride");
        }
    }

    @Test
    public void aFailedDownloadShowsItsDialogAndAnExpiredLoginLogsOut() throws Exception {
        try (AppHost host = new AppHost()) {
            host.serve(new SntpServer()).start(SntpServer.PORT);
            host.serve(new LegacyPasswordServer()).start(LegacyPasswordServer.PORT);
            Activity login = signIn(host);
            ((EditText) login.findViewById(R.id.enter_password_edittext)).setText("harbour2020");
            login.findViewById(R.id.button_login).performClick();
            Activity download = host.settleUntil(() -> host.current() != login);
            assertEquals(DownloadTourActivity.class, download.getClass());
            // The content server is not up.
            Dialog welcome = ShadowDialog.getLatestDialog();
            welcome.findViewById(R.id.button_download).performClick();
            // settleUntil returns the screen on top once the latest alert dialog is no longer the
            // welcome dialog, and that screen must still be the download screen.
            assertEquals(download, host.settleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != welcome));
            ShadowAlertDialog failure = org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
            assertEquals(mApp.getString(R.string.popup_download_tour_content_status_text), failure.getTitle().toString());

            RideLoginTest.restartData(mApp);
            host.launch();
            assertEquals(SignInActivity.class, host.settleUntil(() -> host.current() instanceof SignInActivity).getClass());
            // With a default of true, this passes only if the flag is stored as false, not just
            // removed; tour_data, by contrast, must be gone.
            assertFalse(mPrefs.getBoolean("valid_password_already_entered_", true));
            assertNull(mPrefs.getString("tour_data", null));
        }
    }

    /**
     * Starts the app and signs in at the sign-in screen.
     * @return the password login screen that follows
     */
    private static Activity signIn(AppHost host) throws Exception {
        Activity signIn = host.grantPermissions().launch();
        ((EditText) signIn.findViewById(android.R.id.edit)).setText("Ada");
        signIn.findViewById(android.R.id.button1).performClick();
        Activity login = host.settleUntil(() -> host.current() instanceof AuthActivity);
        assertEquals(AuthActivity.class, login.getClass());
        // A dialog covers the password screen when it opens, so it is closed before the caller
        // types into the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_close).performClick();
        return login;
    }
}
