/*
 * Drives the mansion and tour selection screen the way a user would: taps cards and each card's
 * download button, then settles so that downloads, popups and started activities play out. Cards
 * and buttons are found by title inside the recycler view through the helpers at the end. Content
 * servers go through host.serve, so each one is stopped when the host closes. While no server
 * listens on ContentServer.PORT, a download fails and a PopupActivity comes up. Billing owns
 * nothing until setOwnedSkusForTest names a SKU.
 */
package com.belritix.smartmansions.flavor.classic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.belritix.smartmansions.AppHost;
import com.belritix.smartmansions.MansionSelectionActivity;
import com.belritix.smartmansions.PopupActivity;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.SampleContent;
import com.belritix.smartmansions.SlowContentServer;
import com.belritix.smartmansions.TourActivity;
import com.belritix.smartmansions.stubs.servers.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * J13, classic flavor: MansionSelectionActivity with TourSelectionFragment, tapped through from
 * the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class TourSelectionTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void mansionsLanguagesToursThenOpensADownloadedTour() throws Exception {
        try (AppHost host = new AppHost()) {
            // The French tour's content is put in place before launch, so its button opens the
            // tour instead of downloading it.
            SampleContent.installTour("rosecliff", "RosecliffFrench");
            Activity home = host.grantPermissions().launchPastSplash();
            assertEquals(MansionSelectionActivity.class, home.getClass());
            // Tapping the mansion card lists its languages and tours; tapping the French card
            // below narrows the list so the English tour is gone.
            card(home, "Rosecliff House").performClick();
            host.settle();
            assertTrue(texts(home).contains("House Tour"));
            card(home, "Visite de la maison").performClick();
            host.settle();
            assertFalse(texts(home).contains("House Tour"));
            button(home, "Visite de la maison").performClick();

            Activity tour = host.settle();
            assertTour(tour, "rosecliff", "RosecliffFrench");
            // getIntExtra returns the default 0 when the extra is absent, so this passes whether
            // TourType is missing or set to 0.
            assertEquals(0, tour.getIntent().getIntExtra("TourType", 0));
        }
    }

    @Test
    public void downloadFailsWithPopupThenAfterThePermissionShowsProgressAndOpens() throws Exception {
        try (AppHost host = new AppHost()) {
            // No server is running yet, so the first tap's download fails and shows the popup.
            Activity home = openMarbleHall(host);
            button(home, "Marble Hall Tour").performClick();
            assertEquals(PopupActivity.class, host.settle().getClass());
            host.current().finish();
            host.settle();
            assertEquals("Download", button(home, "Marble Hall Tour").getContentDescription());

            host.serve(new ContentServer()).start(ContentServer.PORT);
            // The storage permission is denied so that the tap must request it; answerPermissions
            // then answers that request with a grant and calls the activity back.
            shadowOf(mApp).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            button(home, "Marble Hall Tour").performClick();
            host.answerPermissions(home, true);
            Activity tour = host.settle();

            assertTour(tour, "marblehall", "MarbleHallTour");
            // The card on the home screen below the tour shows a full progress bar once the
            // download has finished.
            SeekBar bar = card(home, "Marble Hall Tour").findViewById(R.id.download_progress_bar);
            assertEquals(100, bar.getProgress());
        }
    }

    @Test
    public void swipeCancelsARunningDownloadAndDeletesADownloadedTour() throws Exception {
        try (AppHost host = new AppHost()) {
            // The first request is held back four seconds, so the download is still running when
            // the swipe cancels it.
            SlowContentServer server = host.serve(new SlowContentServer());
            server.start(ContentServer.PORT);
            Activity home = openMarbleHall(host);
            File content = new File(mApp.getFilesDir(), "marblehall/MarbleHallTour");
            View list = home.findViewById(R.id.recycler_view);
            button(home, "Marble Hall Tour").performClick();
            host.settle();
            AppHost.swipeAndTapButton(list, card(home, "Marble Hall Tour"));
            // Confirms the deletion in the dialog that the swipe's button opens.
            ShadowDialog.getLatestDialog().findViewById(R.id.switch_on).performClick();
            host.settle();
            Thread.sleep(3000); // the cancelled request ends when the server answers
            // Once the cancelled request has ended, the home screen is on top again and the tour
            // folder is absent.
            assertEquals(home, host.settle());
            assertFalse(content.exists());
            assertEquals(View.VISIBLE, button(home, "Marble Hall Tour").getVisibility());

            // The cancel hid one failure only: a later one shows its popup.
            server.stop();
            button(home, "Marble Hall Tour").performClick();
            assertEquals(PopupActivity.class, host.settle().getClass());
            host.current().finish();
            host.settle();

            // A new server on the same port lets this download succeed; it is also served, so both
            // servers are stopped at the end.
            host.serve(new ContentServer()).start(ContentServer.PORT);
            button(home, "Marble Hall Tour").performClick();
            // Finishes the screen that the completed download opens, to get back to the list
            // before deleting the tour.
            host.settle().finish();
            host.settle();
            AppHost.swipeAndTapButton(list, card(home, "Marble Hall Tour"));
            ShadowDialog.getLatestDialog().findViewById(R.id.switch_on).performClick();
            host.settle();
            assertFalse(content.exists());
            // After deletion the button offers the download again.
            assertEquals("Download", button(home, "Marble Hall Tour").getContentDescription());
        }
    }

    @Test
    public void purchaseFailsUnpaidUnlessOwnedThenTheTourDownloadsByItself() throws Exception {
        try (AppHost host = new AppHost()) {
            Activity home = host.grantPermissions().launchPastSplash();
            card(home, "Rosecliff House").performClick();
            host.settle();
            card(home, "House Tour").performClick();
            host.settle();
            button(home, "Garden Tour").performClick();
            host.settle();
            // The error dialog must show the buy-tour message, and the button must still offer the
            // purchase.
            TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            assertEquals(mApp.getString(R.string.error_buy_tour), message.getText().toString());
            assertEquals("Purchase", button(home, "Garden Tour").getContentDescription());

            // Only now is the garden SKU owned, so the same tap buys and then downloads the tour.
            InAppBillingService.setOwnedSkusForTest("rosecliff_gardens");
            host.serve(new ContentServer()).start(ContentServer.PORT);
            button(home, "Garden Tour").performClick();
            // the demo tour has the same SKU, so it is bought and downloaded too
            assertEquals(TourActivity.class, host.settle().getClass());
            assertTrue(new File(mApp.getFilesDir(), "rosecliff/RosecliffGardens/tour.sqlite").isFile());
        }
    }

    /**
     * Launches with permissions and opens the Marble Hall mansion card; returns the home screen,
     * which stays under any later popup or tour.
     */
    private static Activity openMarbleHall(AppHost host) throws Exception {
        Activity home = host.grantPermissions().launchPastSplash();
        card(home, "Marble Hall").performClick();
        host.settle();
        return home;
    }

    private static void assertTour(Activity tour, String mansionId, String tourName) {
        assertEquals(TourActivity.class, tour.getClass());
        assertEquals(mansionId, tour.getIntent().getStringExtra("extra_mansion_id"));
        assertEquals(tourName, tour.getIntent().getStringExtra("extra_mansion_tour_name"));
    }

    /**
     * Texts are read only from the card list, so the rest of the screen does not count.
     */
    private static List<String> texts(Activity home) {
        return AppHost.visibleTexts(home.findViewById(R.id.recycler_view));
    }

    /**
     * Fails with the visible texts of the list when no card has this title.
     */
    private static View card(Activity home, String title) {
        return AppHost.card(home.findViewById(R.id.recycler_view), title);
    }

    /**
     * The download button in the tour's card; its content description shows the card's state, such
     * as "Download" or "Purchase".
     */
    private static View button(Activity home, String tour) {
        return card(home, tour).findViewById(R.id.item_download_button);
    }
}
