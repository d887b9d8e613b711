/*
 * Launches the home flavor past the splash and checks that the first screen is HomeActivity,
 * listing both the Rosecliff House and Marble Hall mansions.
 */
package com.belritix.smartmansions.flavor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belritix.smartmansions.AppHost;
import com.belritix.smartmansions.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * J1, home flavor: from the launcher to the plain home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartToHomeTest {
    @Test
    public void startsAtTheHomeListingTheMansions() throws Exception {
        try (AppHost host = new AppHost()) {
            Activity home = host.grantPermissions().launchPastSplash();

            assertEquals(HomeActivity.class, home.getClass());
            // Texts are gathered from the whole decor view, so both mansion names must be on
            // screen.
            List<String> texts = AppHost.visibleTexts(home.getWindow().getDecorView());
            assertTrue(texts.toString(), texts.contains("Rosecliff House") && texts.contains("Marble Hall"));
        }
    }
}
