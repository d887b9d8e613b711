/*
 * Launches the downloads flavor past the splash, with the content server running, and checks that
 * the first screen is the tour list, showing both the English and the French tour titles.
 */
package com.belritix.smartmansions.flavor.downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belritix.smartmansions.AppHost;
import com.belritix.smartmansions.DownloadToursPopupActivity;
import com.belritix.smartmansions.stubs.servers.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * J1, downloads flavor: the app lands on the download manager of the first mansion.
 */
@RunWith(RobolectricTestRunner.class)
public class StartToHomeTest {
    @Test
    public void startsAtTheDownloadManagerListingTheTours() throws Exception {
        try (AppHost host = new AppHost()) {
            // The server must be up before the launch, since the tour titles on the list come from
            // it.
            host.serve(new ContentServer()).start(ContentServer.PORT);
            Activity home = host.grantPermissions().launchPastSplash();

            assertEquals(DownloadToursPopupActivity.class, home.getClass());
            // The texts are collected from the whole decor view, so a title anywhere on the screen
            // counts.
            List<String> texts = AppHost.visibleTexts(home.getWindow().getDecorView());
            assertTrue(texts.toString(), texts.contains("House Tour") && texts.contains("Visite de la maison"));
        }
    }
}
