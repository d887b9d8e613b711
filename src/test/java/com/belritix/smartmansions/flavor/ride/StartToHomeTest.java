package com.belritix.smartmansions.flavor.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.belritix.smartmansions.AppHost;
import com.belritix.smartmansions.AuthActivity;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.stubs.servers.AwsPasswordServer;
import com.belritix.smartmansions.stubs.servers.ContentServer;
import com.belritix.smartmansions.stubs.servers.SntpServer;
import com.zalnenor.android.ui.tour.selection.view.TourSelectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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

            ShadowDialog.getLatestDialog().findViewById(R.id.button_close).performClick();
            ((EditText) login.findViewById(R.id.enter_password_edittext)).setText("coast2026");
            login.findViewById(R.id.button_login).performClick();
            Activity home = host.settleUntil(() -> host.current() != login);

            assertEquals(TourSelectionActivity.class, home.getClass());
            List<String> texts = AppHost.visibleTexts(home.getWindow().getDecorView());
            assertTrue(texts.toString(), texts.contains("Coast Ride"));
            assertFalse(texts.toString(), texts.contains("Old Town Ride"));
        }
    }
}
