/*
 * Installs the sample English Rosecliff tour into the files directory, launches the downloads
 * flavor and waits for the tour list. It then starts the tour screen with the same extras and
 * request code as the list's own start, and checks that the next settled screen is the tour map.
 */
package com.belritix.smartmansions.flavor.downloads;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.belritix.smartmansions.AppHost;
import com.belritix.smartmansions.DownloadToursPopupActivity;
import com.belritix.smartmansions.SampleContent;
import com.belritix.smartmansions.TourActivity;
import com.belritix.smartmansions.TourMapActivity;
import com.belritix.smartmansions.app.SmartMansion;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.stubs.servers.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Downloads flavor (auto_navigate_to_tour_enabled): a room played to its end goes on to the map.
 */
@RunWith(RobolectricTestRunner.class)
public class TourEndsOnTheMapTest {
    @Test
    public void theFirstRoomPlaysByItselfAndItsEndOpensTheMap() throws Exception {
        SmartMansionApplication app = (SmartMansionApplication) RuntimeEnvironment.getApplication();
        // The content and the mansion data are prepared before AppHost starts: waitForData comes
        // first, then updateMansionData, so the app sees the installed tour at launch.
        SampleContent.install("mansion", new File(app.getFilesDir(), "rosecliff/RosecliffEnglish"));
        SmartMansion data = app.getSmartMansionApp();
        SampleContent.waitForData(data);
        data.updateMansionData();
        try (AppHost host = new AppHost()) {
            host.serve(new ContentServer()).start(ContentServer.PORT);
            Activity home = host.grantPermissions().launch();
            // A plain launch passes through the splash, so the test settles up to 5 times until
            // the tour list is on top.
            for (int i = 0; i < 5 && !(home instanceof DownloadToursPopupActivity); i++) {
                home = host.settle();
            }
            // The intent the download manager's start sends; the first room has its auto-play flag.
            home.startActivityForResult(new Intent(home, TourActivity.class).putExtra("extra_mansion_id", "rosecliff")
                    .putExtra("extra_mansion_tour_name", "RosecliffEnglish").putExtra("extra_autoplay_audio", false), 103);
            // Auto-play audio is false in the intent, yet the room still plays to its end and
            // hands over to TourMapActivity.
            assertEquals(TourMapActivity.class, host.settle().getClass());
        }
    }
}
