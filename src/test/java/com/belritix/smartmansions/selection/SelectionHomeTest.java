/*
 * Drives the main flavor's selection home through AppHost, tapping cards as a user would. Each
 * test launches past the splash, taps mansion, language and tour cards found by their titles in
 * the recycler view, and checks headers, card texts, dialogs, toasts and the activity that settle
 * returns. The steps share state through the app's preferences file, its files directory and the
 * dialogs and toasts Robolectric records, so each assert depends on the taps before it. openTours
 * installs chosen content, marks the welcome as seen and stops on a mansion's next screen.
 */
package com.belritix.smartmansions.selection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.belritix.smartmansions.AppHost;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.SampleContent;
import com.belritix.smartmansions.TourActivity;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.stubs.servers.ContentServer;
import com.firebase.ui.auth.SignInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/**
 * J8-J12, main flavor: the selection home from the launcher, tapped through as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectionHomeTest {
    /**
     * Robolectric's application for the test; the preferences, files and string resources checked
     * below are all read through it.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * The welcome dialog shows on a first launch, and closing it stores isWelcomeAcknowledged; a
     * relaunch later in the same test must not bring it back.
     */
    @Test
    public void welcomeOnceThenMansionsLanguagesToursAndBack() throws Exception {
        try (AppHost host = new AppHost()) {
            Activity home = host.grantPermissions().launchPastSplash();
            // welcomePopups counts every dialog shown so far that holds the welcome text, so
            // exactly one proves it appeared once.
            assertEquals(1, welcomePopups());
            // Closing through its own button is what writes the acknowledgement checked next.
            ShadowDialog.getLatestDialog().findViewById(R.id.button_close).performClick();
            assertTrue(mApp.getSharedPreferences("smartmantionsprefsfile", Context.MODE_PRIVATE)
                    .getBoolean("isWelcomeAcknowledged", false));
            assertEquals("Select a mansion", header(home));
            // At the top level there is nothing to go back to, so the back button is hidden.
            assertEquals(View.GONE, home.findViewById(R.id.back_button).getVisibility());

            // Each tap is followed by settle so the list is rebuilt before the header or cards are
            // read.
            card(home, "Rosecliff House").performClick();
            host.settle();
            assertEquals("Rosecliff House", header(home));
            // Rosecliff offers language cards titled by code; choosing fr must list the French
            // tour and not the English one.
            card(home, "fr").performClick();
            host.settle();
            assertTrue(texts(home).contains("Visite de la maison"));
            assertFalse(texts(home).contains("House Tour"));
            // Back steps one level at a time: from the tour list to the language list, then to the
            // mansions.
            home.findViewById(R.id.back_button).performClick();
            host.settle();
            assertEquals("Rosecliff House", header(home));
            home.findViewById(R.id.back_button).performClick();
            host.settle();
            assertEquals("Select a mansion", header(home));
            // Marble Hall goes straight to its tour list with no language step, as the header
            // Marble Hall English shows.
            card(home, "Marble Hall").performClick();
            host.settle();
            assertEquals("Marble Hall English", header(home));
            assertTrue(texts(home).contains("Marble Hall Tour"));

            // Finishing the home and launching again is a second start in the same process, with
            // the preferences kept.
            home.finish();
            host.settle();
            host.launchPastSplash();
            // The record of shown dialogs is not cleared between launches, so a count still at 1
            // means no new welcome appeared.
            assertEquals(1, welcomePopups());
        }
    }

    /**
     * With no content server running, the download tap fails with the failure toast and the card
     * stays at Download; with the server up it asks for storage, then unpacks and opens the tour.
     */
    @Test
    public void downloadAsksForStorageThenUnzipsAndStartsTheTour() throws Exception {
        try (AppHost host = new AppHost()) {
            Activity home = openTours(host, "Marble Hall", null);
            action(home, "Marble Hall Tour").performClick();
            host.settle();
            // The latest toast's text is the failure message, so a failing run shows what was
            // actually toasted.
            assertTrue(ShadowToast.getTextOfLatestToast().toString(), ShadowToast.showedToast(
                    mApp.getString(R.string.file_download_failure_text)));
            assertEquals("Download", action(home, "Marble Hall Tour").getContentDescription());

            // With the server up and storage denied, the tap must ask for WRITE_EXTERNAL_STORAGE
            // first; the request answered here must carry code 105.
            host.serve(new ContentServer()).start(ContentServer.PORT);
            shadowOf(mApp).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            action(home, "Marble Hall Tour").performClick();
            assertEquals(105, host.answerPermissions(home, true).requestCode);
            // After the grant the download and unpacking finish, and settle returns the tour
            // activity the app starts.
            Activity tour = host.settle();

            // The archive is unpacked under files/marblehall/MarbleHallTour, with the tour
            // database at its root.
            assertTrue(new File(mApp.getFilesDir(), "marblehall/MarbleHallTour/tour.sqlite").isFile());
            assertTour(tour, "marblehall", "MarbleHallTour");
            tour.finish();
            host.settle();
            // Back on the home, the card reports Downloaded through the content description of its
            // action button.
            assertEquals("Downloaded", action(home, "Marble Hall Tour").getContentDescription());
        }
    }

    /**
     * A password-protected tour: a short entry keeps OK disabled, a wrong one shows the error, the
     * right one opens the tour and is not asked for again.
     */
    @Test
    public void passwordFromFourCharactersRefusedThenRememberedForTheTour() throws Exception {
        try (AppHost host = new AppHost()) {
            // RosecliffFrench is installed beforehand, so the French tour is already downloaded
            // and only the password remains.
            Activity home = openTours(host, "Rosecliff House", "RosecliffFrench");
            card(home, "fr").performClick();
            host.settle();
            action(home, "Visite de la maison").performClick();
            host.settle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            EditText password = dialog.findViewById(R.id.passwordEdit);
            // "bon" has three characters and leaves OK disabled.
            password.setText("bon");
            assertFalse(dialog.findViewById(R.id.enter_password_ok).isEnabled());
            // "hello" has five, so OK works, but it is wrong and the dialog stays with its error
            // text shown.
            password.setText("hello");
            dialog.findViewById(R.id.enter_password_ok).performClick();
            assertEquals(View.VISIBLE, dialog.findViewById(R.id.wrong_password_text).getVisibility());
            password.setText("salut");
            dialog.findViewById(R.id.enter_password_ok).performClick();
            // "salut" is accepted, and settle returns the tour it opens.
            Activity tour = host.settle();
            assertTour(tour, "rosecliff", "RosecliffFrench");

            tour.finish();
            host.settle();
            // A second tap opens the tour directly, with no password asked.
            action(home, "Visite de la maison").performClick();
            assertTour(host.settle(), "rosecliff", "RosecliffFrench");
            // The latest dialog is still the password dialog from before, so no new dialog was
            // shown.
            assertEquals(dialog, ShadowDialog.getLatestDialog());
        }
    }

    /**
     * A demo tour first sends the user to sign in; after that the tour starts with TourType 1, and
     * a buy flow launched from it returns to the home with the buy error.
     */
    @Test
    public void demoTourAfterSignInAndBuyFromItFailsUnpaid() throws Exception {
        try (AppHost host = new AppHost()) {
            Activity home = openTours(host, "Rosecliff House", "RosecliffDemo");
            card(home, "en").performClick();
            host.settle();
            action(home, "Garden Tour (demo)").performClick();
            // settle returns SignInActivity; the name typed into its edit field and a tap on
            // button1 complete the sign-in.
            Activity signIn = host.settle();
            assertEquals(SignInActivity.class, signIn.getClass());
            ((EditText) signIn.findViewById(android.R.id.edit)).setText("Ada");
            signIn.findViewById(android.R.id.button1).performClick();
            Activity tour = host.settle();
            assertTour(tour, "rosecliff", "RosecliffDemo");
            assertEquals(1, tour.getIntent().getIntExtra("TourType", 0));

            ((TourActivity) tour).launchBuyTourFlow(true);
            // launchBuyTourFlow(true) is called directly on the tour; the home must come back in
            // front with the buy error in an alert.
            assertEquals(home, host.settle());
            assertEquals(mApp.getString(R.string.error_buy_tour), alertMessage());
        }
    }

    /**
     * With no SKU owned, the purchase fails and the card stays at Purchase; once rosecliff_gardens
     * is owned and content is served, the same tap thanks the user, records the licence and opens
     * the tour.
     */
    @Test
    public void buyingAPaidTourFailsUnpaidUnlessOwnedThenDownloads() throws Exception {
        try (AppHost host = new AppHost()) {
            Activity home = openTours(host, "Rosecliff House", null);
            card(home, "en").performClick();
            host.settle();
            action(home, "Garden Tour").performClick();
            host.settle();
            assertEquals(mApp.getString(R.string.error_buy_tour), alertMessage());
            assertEquals("Purchase", action(home, "Garden Tour").getContentDescription());

            // The SKU is set as owned before the second tap, and that is what turns the failure
            // into a purchase.
            InAppBillingService.setOwnedSkusForTest("rosecliff_gardens");
            host.serve(new ContentServer()).start(ContentServer.PORT);
            action(home, "Garden Tour").performClick();
            Activity tour = host.settle();
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Thank you for purchasing Garden Tour"));
            // The licence is read from the app's mansion data, so the purchase must be recorded
            // there and not only shown in the toast.
            assertTrue(((SmartMansionApplication) mApp).getSmartMansionApp()
                    .getMansionTour("rosecliff", "RosecliffGardens").isLicenceAvailable());
            assertTour(tour, "rosecliff", "RosecliffGardens");
        }
    }

    /**
     * Swiping a downloaded card and tapping its button asks for confirmation: switch_off keeps the
     * content folder, while switch_on deletes it and resets the card to Download.
     */
    @Test
    public void swipeDeleteAsksAndCancelKeepsTheContent() throws Exception {
        try (AppHost host = new AppHost()) {
            Activity home = openTours(host, "Marble Hall", "MarbleHallTour");
            File content = new File(mApp.getFilesDir(), "marblehall/MarbleHallTour");
            View list = home.findViewById(R.id.recycler_view);
            // The dialog read on the next line is the one this swipe and tap brings up.
            AppHost.swipeAndTapButton(list, card(home, "Marble Hall Tour"));
            ShadowDialog.getLatestDialog().findViewById(R.id.switch_off).performClick();
            // Cancelling must leave the unpacked tour folder in place.
            assertTrue(content.isDirectory());

            AppHost.swipeAndTapButton(list, card(home, "Marble Hall Tour"));
            ShadowDialog.getLatestDialog().findViewById(R.id.switch_on).performClick();
            // The deletion is awaited with settle before the folder is checked.
            host.settle();
            assertFalse(content.exists());
            assertEquals("Download", action(home, "Marble Hall Tour").getContentDescription());
        }
    }

    /**
     * Starts the app with one tour's content in place (or none), past the welcome, on the
     * mansion's next screen.
     */
    private Activity openTours(AppHost host, String mansion, String installedTour) throws Exception {
        // Content goes in before launch, so the app finds the tour downloaded when it loads its
        // data. A name starting with Marble maps to marblehall, and any other name to rosecliff.
        if (installedTour != null) {
            SampleContent.installTour(mansion.startsWith("Marble") ? "marblehall" : "rosecliff", installedTour);
        }
        // commit writes synchronously, so the flag is on disk before launch and the home shows no
        // welcome popup.
        mApp.getSharedPreferences("smartmantionsprefsfile", Context.MODE_PRIVATE).edit()
                .putBoolean("isWelcomeAcknowledged", true).commit();
        Activity home = host.grantPermissions().launchPastSplash();
        // After this tap and settle the home sits on the mansion's next screen: languages for
        // Rosecliff, tours for Marble Hall.
        card(home, mansion).performClick();
        host.settle();
        return home;
    }

    /**
     * The tour is identified by the class of the activity settle returned and by the two extras it
     * was started with.
     */
    private static void assertTour(Activity tour, String mansionId, String tourName) {
        assertEquals(TourActivity.class, tour.getClass());
        assertEquals(mansionId, tour.getIntent().getStringExtra("extra_mansion_id"));
        assertEquals(tourName, tour.getIntent().getStringExtra("extra_mansion_tour_name"));
    }

    /**
     * Counts over every dialog shown during the test, not only the latest, and treats a dialog as
     * a welcome when it has a welcome_text view.
     */
    private static int welcomePopups() {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            count += dialog.findViewById(R.id.welcome_text) != null ? 1 : 0;
        }
        return count;
    }

    /**
     * android.R.id.message is the message view of a platform AlertDialog; it is read from
     * whichever dialog was shown last.
     */
    private static String alertMessage() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }

    /**
     * The screen header names the current level of the selection: mansions, a mansion's languages,
     * or its tours.
     */
    private static String header(Activity home) {
        return ((TextView) home.findViewById(R.id.screen_header)).getText().toString();
    }

    /**
     * The texts visible in the recycler view, used to check which tours a list offers.
     */
    private static List<String> texts(Activity home) {
        return AppHost.visibleTexts(home.findViewById(R.id.recycler_view));
    }

    /**
     * Finds a card in the screen's recycler view by a title shown on it.
     */
    private static View card(Activity screen, String title) {
        return AppHost.card(screen.findViewById(R.id.recycler_view), title);
    }

    /**
     * The card_action view of a tour's card is the button whose content description moves between
     * Download, Downloaded and Purchase.
     */
    private static View action(Activity home, String tour) {
        return card(home, tour).findViewById(R.id.card_action);
    }
}
