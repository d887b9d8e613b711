/*
 * Walks the first start of the ridelegacy flavor with all three stub servers up. The flow goes
 * from the sign-in screen, to the tour password screen, to the ride's download screen. Each step
 * types into a screen, taps its button and checks which screen is on top afterwards.
 */
package com.belritix.smartmansions.flavor.ridelegacy;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import com.belritix.smartmansions.AppHost;
import com.belritix.smartmansions.AuthActivity;
import com.belritix.smartmansions.DownloadTourActivity;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.stubs.servers.ContentServer;
import com.belritix.smartmansions.stubs.servers.LegacyPasswordServer;
import com.belritix.smartmansions.stubs.servers.SntpServer;
import com.firebase.ui.auth.SignInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * J1, ridelegacy flavor: the first start asks the user to sign in, then for the tour password,
 * and the legacy login leads to the ride's download screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartToHomeTest {
    @Test
    public void signsInAndLogsInToTheRideDownloadScreen() throws Exception {
        try (AppHost host = new AppHost()) {
            host.serve(new SntpServer()).start(SntpServer.PORT);
            host.serve(new LegacyPasswordServer()).start(LegacyPasswordServer.PORT);
            host.serve(new ContentServer()).start(ContentServer.PORT);
            Activity signIn = host.grantPermissions().launch();
            assertEquals(SignInActivity.class, signIn.getClass());

            ((EditText) signIn.findViewById(android.R.id.edit)).setText("Ada");
            signIn.findViewById(android.R.id.button1).performClick();
            // A single settle is enough here because the signed-in name leads straight to the
            // password screen.
            Activity login = host.settle();
            assertEquals(AuthActivity.class, login.getClass());
            // A dialog shown over the password screen is closed before the password can be typed.
            ShadowDialog.getLatestDialog().findViewById(R.id.button_close).performClick();
            ((EditText) login.findViewById(R.id.enter_password_edittext)).setText("coast2026");
            login.findViewById(R.id.button_login).performClick();

            // Login finishes on a later settle, so the test waits until the login screen is no
            // longer on top.
            assertEquals(DownloadTourActivity.class, host.settleUntil(() -> host.current() != login).getClass());
        }
    }
}
