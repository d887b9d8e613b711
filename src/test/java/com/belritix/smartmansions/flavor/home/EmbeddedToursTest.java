/*
 * Tests of the home flavor's embedded tours and mansion list. The first test uses one unpacked
 * audio file as a marker: it is deleted, and its return shows that the tours were unpacked again.
 * This happens on a relaunch, and after an older previous_app_version is stored, when the download
 * screen opens. The second test toggles the side menu and opens the second mansion's tour list.
 * Both tests share the application field and the marker file.
 */
package com.belritix.smartmansions.flavor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.ListView;

import com.belritix.smartmansions.AppHost;
import com.belritix.smartmansions.DownloadToursPopupActivity;
import com.belritix.smartmansions.HomeActivity;
import com.belritix.smartmansions.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

/**
 * J2 and J15, home flavor: the embedded tours are put in place at each start, and the home lists
 * the mansions.
 */
@RunWith(RobolectricTestRunner.class)
public class EmbeddedToursTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * This file exists only once the embedded Marble Hall tour has been unpacked into the files
     * directory.
     */
    private final File mRoomAudio = new File(mApp.getFilesDir(), "marblehall/MarbleHallTour/Floor1/room1.wav");

    @Test
    public void eachStartUnzipsTheEmbeddedToursAndTheDownloadScreenAgainAfterAnUpgrade() throws Exception {
        try (AppHost host = new AppHost()) {
            Activity home = host.grantPermissions().launchPastSplash();
            assertEquals(HomeActivity.class, home.getClass());
            assertTrue(mRoomAudio.isFile());
            // The unpacking shows a progress dialog whose message is the tour initialization
            // string.
            assertTrue(progressShown(mApp.getString(R.string.please_wait_tour_initialization)));

            // The marker is deleted, then the home is finished and the app launched again, so this
            // test proves the file is restored at every start.
            mRoomAudio.delete();
            home.finish();
            host.settle();
            home = host.launchPastSplash();
            assertTrue(mRoomAudio.isFile());

            // After an upgrade (a lower stored previous_app_version) the download screen puts the
            // content in place again.
            mRoomAudio.delete();
            // commit() writes the preference synchronously, so the lowered version is stored
            // before the mansion row is clicked.
            mApp.getSharedPreferences("smartmantionsprefsfile", Context.MODE_PRIVATE).edit()
                    .putInt("previous_app_version", 0).commit();
            ListView mansions = home.findViewById(R.id.home_mansion_list);
            // Row 1 is the second mansion on the home list; clicking it opens its download screen,
            // which restores the marker.
            mansions.performItemClick(mansions.getChildAt(1), 1, 1);
            assertEquals(DownloadToursPopupActivity.class, host.settle().getClass());
            assertTrue(mRoomAudio.isFile());
        }
    }

    @Test
    public void homeOpensTheChosenMansionsToursAndTheSideMenu() throws Exception {
        try (AppHost host = new AppHost()) {
            Activity home = host.grantPermissions().launchPastSplash();
            // The side menu starts hidden; the first click shows it and the second closes it
            // again.
            assertFalse(home.findViewById(R.id.menu_frame).isShown());
            home.findViewById(R.id.action_bar_menu_button).performClick();
            assertTrue(home.findViewById(R.id.menu_frame).isShown());
            home.findViewById(R.id.action_bar_menu_button).performClick();

            ListView mansions = home.findViewById(R.id.home_mansion_list);
            mansions.performItemClick(mansions.getChildAt(1), 1, 1);
            Activity tours = host.settle();
            assertEquals(DownloadToursPopupActivity.class, tours.getClass());
            List<String> texts = AppHost.visibleTexts(tours.findViewById(R.id.mantions_list));
            // Only the chosen mansion's tours are listed, so Rosecliff's "House Tour" must be
            // absent.
            assertTrue(texts.toString(), texts.contains("Marble Hall Tour") && !texts.contains("House Tour"));
        }
    }

    /**
     * All shown dialogs are scanned rather than only the latest one, since another dialog may
     * appear after the progress dialog.
     */
    private static boolean progressShown(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && message.equals(
                    shadowOf((ProgressDialog) dialog).getMessage().toString())) {
                return true;
            }
        }
        return false;
    }
}
