/*
 * Exercises the main flavor's side menu from a fresh start past the splash, through the SideMenu
 * test helper. One test checks the rows, icons and toggle, and the in-app information pages.
 * Another checks each row that leaves the app by the intent it sends, taking those intents one by
 * one off Robolectric's list of started activities. The last two cover signing in and out from the
 * menu and the downloads screen.
 */
package com.belritix.smartmansions.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.belritix.smartmansions.AppHost;
import com.belritix.smartmansions.DownloadToursPopupActivity;
import com.belritix.smartmansions.InformationActivity;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.SideMenu;
import com.zalnenor.android.ui.selection.view.SelectionHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The side menu of the main flavor, from the start: its rows and what each does.
 */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {

    /** @return the next activity the app started outside itself, taken off the list */
    static Intent sentOut() {
        // Each call removes the intent it returns, so consecutive calls see consecutive starts,
        // and null means nothing was started since the last call.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** @return the intent a chooser was started for */
    static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser must be an ACTION_CHOOSER intent, and the intent offered to the user is read
        // from its EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void menuButtonShowsTheFlaggedRowsAndInfoPagesOpen() throws Exception {
        try (AppHost host = new AppHost()) {
            Activity home = host.grantPermissions().launchPastSplash();
            SideMenu menu = new SideMenu(home);
            assertFalse(menu.isShown());
            SideMenu.open(home);
            assertTrue(menu.isShown());
            // These labels are the rows the main flavor shows, in their order, with "Sign in"
            // first while no one is signed in.
            assertEquals(List.of("Sign in", "Tours", "Join and support", "Manage downloads", "Call us", "Chat",
                    "Explore", "Events", "Rate us", "Feedback", "Share", "About us", "Getting here"), menu.labels());
            ImageView icon = menu.row("Share").findViewById(R.id.menu_item_icon);
            assertEquals(R.drawable.icon_share, shadowOf(icon.getDrawable()).getCreatedFromResId());
            home.findViewById(R.id.action_bar_menu_button).performClick();
            // The action bar menu button toggles the menu, so tapping it while the menu is shown
            // hides it.
            assertFalse(menu.isShown());

            String[][] pages = {{"Explore", "ElmsLearn.html"}, {"Events", "ElmsEvents.html"},
                    {"About us", "ElmsAboutUs.html"}};
            for (String[] page : pages) {
                SideMenu.open(home).tap(page[0]);
                Activity info = host.settle();
                assertEquals(InformationActivity.class, info.getClass());
                // Each information page loads its HTML file from the app's assets, and the back
                // button returns to the home screen.
                assertEquals("file:///android_asset/" + page[1],
                        shadowOf((android.webkit.WebView) info.findViewById(R.id.information_webpage)).getLastLoadedUrl());
                info.findViewById(R.id.information_navigation_back_button).performClick();
                assertEquals(home, host.settle());
            }
        }
    }

    @Test
    public void rowsOutsideTheAppSendTheirIntents() throws Exception {
        try (AppHost host = new AppHost()) {
            Activity home = host.grantPermissions().launchPastSplash();

            SideMenu.open(home).tap("Call us");
            Intent call = sentOut();
            assertEquals(Intent.ACTION_DIAL, call.getAction());
            // Call us opens the dialer on the number from the app's strings, and Chat and Join and
            // support open their URLs from the strings.
            assertEquals("tel:" + home.getString(R.string.mobile_call_to), call.getDataString());
            SideMenu.open(home).tap("Chat");
            assertEquals(home.getString(R.string.main_menu_chat_web_url), sentOut().getDataString());
            SideMenu.open(home).tap("Join and support");
            assertEquals(home.getString(R.string.url_join_and_support), sentOut().getDataString());

            // Share asks for the storage permission first, and shares once the user allows it.
            String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            // With storage denied, Share first sends a permission request, which also appears in
            // the started-activity list.
            shadowOf(home.getApplication()).denyPermissions(storage);
            SideMenu.open(home).tap("Share");
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, sentOut().getAction());
            ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
            assertEquals(List.of(storage), List.of(request.requestedPermissions));
            shadowOf(home.getApplication()).grantPermissions(storage);
            // The request is answered by hand with the code and permissions the activity asked
            // for, since Robolectric does not deliver the answer itself.
            home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[] {PackageManager.PERMISSION_GRANTED});
            Intent share = chosen(sentOut());
            assertEquals(Intent.ACTION_SEND, share.getAction());
            // Once storage is granted, Share offers a text send through a chooser.
            assertEquals("I am touring with Smart Mansions, an audio tour guide app.",
                    share.getStringExtra(Intent.EXTRA_TEXT));
            SideMenu.open(home).tap("Feedback");
            Intent mail = chosen(sentOut());
            assertEquals(home.getString(R.string.app_feedback_mail_to), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
            SideMenu.open(home).tap("Getting here");
            // Getting here opens a maps route to the first address in the directions array.
            assertEquals("https://maps.google.com/maps?daddr="
                    + home.getResources().getStringArray(R.array.mansions_direction_list)[0],
                    chosen(sentOut()).getDataString());

            SideMenu.open(home).tap("Rate us");
            host.settle();
            Dialog rating = ShadowDialog.getLatestDialog();
            // Each Rate us tap opens the rating dialog again: the store button opens the market
            // page for this package, feedback sends a mail through a chooser, and show later sends
            // nothing.
            rating.findViewById(R.id.rate_play_store).performClick();
            assertEquals("market://details?id=" + home.getPackageName(), sentOut().getDataString());
            SideMenu.open(home).tap("Rate us");
            host.settle();
            ShadowDialog.getLatestDialog().findViewById(R.id.feedback).performClick();
            assertEquals(Intent.ACTION_SENDTO, chosen(sentOut()).getAction());
            SideMenu.open(home).tap("Rate us");
            host.settle();
            ShadowDialog.getLatestDialog().findViewById(R.id.show_later).performClick();
            assertNull(sentOut());

            // Without a network, join and support says so and opens nothing.
            shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            SideMenu.open(home).tap("Join and support");
            assertNull(sentOut());
            assertTrue(AppHost.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                    .contains(home.getString(R.string.network_unavailable_message)));
        }
    }

    @Test
    public void signsInAndOutFromTheMenu() throws Exception {
        try (AppHost host = new AppHost()) {
            Activity home = host.grantPermissions().launchPastSplash();
            SideMenu.open(home).tap("Sign in");
            Activity signIn = host.settle();
            ((EditText) signIn.findViewById(android.R.id.edit)).setText("Ann");
            signIn.findViewById(android.R.id.button1).performClick();
            assertEquals(home, host.settle());
            // After signing in, the first row shows the signed-in name in place of "Sign in".
            assertEquals("Ann", SideMenu.open(home).labels().get(0));

            SideMenu.open(home).tap("Ann");
            // Tapping the name asks for confirmation, and the first button signs out, so the first
            // row goes back to "Sign in".
            ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
            host.settle();
            assertEquals("Sign in", new SideMenu(home).labels().get(0));
        }
    }

    @Test
    public void manageDownloadsListsTheMansionsToursAndToursGoesHome() throws Exception {
        try (AppHost host = new AppHost()) {
            Activity home = host.grantPermissions().launchPastSplash();
            SideMenu.open(home).tap("Manage downloads");
            Activity downloads = host.settle();
            assertEquals(DownloadToursPopupActivity.class, downloads.getClass());
            List<String> texts = AppHost.visibleTexts(downloads.getWindow().getDecorView());
            // The downloads screen lists the mansion together with its tour, and the message
            // prints every visible text if either is missing.
            assertTrue(texts.toString(), texts.contains("Rosecliff House") && texts.contains("House Tour"));

            // Tours in the menu of the downloads screen leads to the selection home screen.
            SideMenu.open(downloads).tap("Tours");
            assertEquals(SelectionHomeActivity.class, host.settle().getClass());
        }
    }
}
