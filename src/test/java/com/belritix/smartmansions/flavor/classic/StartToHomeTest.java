/*
 * Launches with permissions granted and waits past the splash. It checks that the home screen is
 * the mansion selection and that its visible texts name both sample mansions.
 */
package com.belritix.smartmansions.flavor.classic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belritix.smartmansions.AppHost;
import com.belritix.smartmansions.MansionSelectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * J1, classic flavor: from the launcher to the mansion selection home.
 */
@RunWith(RobolectricTestRunner.class)
public class StartToHomeTest {
    @Test
    public void startsAtTheMansionSelectionListingTheMansions() throws Exception {
        try (AppHost host = new AppHost()) {
            Activity home = host.grantPermissions().launchPastSplash();

            assertEquals(MansionSelectionActivity.class, home.getClass());
            List<String> texts = AppHost.visibleTexts(home.getWindow().getDecorView());
            // The list of texts is the failure message, so a failing run shows everything that was
            // visible.
            assertTrue(texts.toString(), texts.contains("Rosecliff House") && texts.contains("Marble Hall"));
        }
    }
}
