/*
 * Robolectric tests of the downloads flavor's tour list, each run inside an AppHost that serves a
 * local content server. The first test checks that the list downloads and unpacks the first tour
 * by itself, then asks for a password before the tour opens. The second test uses a slow server so
 * that it can cancel a download that is still running. It then switches the language, cancels and
 * reopens the password dialog around a permission answer, and deletes the content. The helpers
 * read list rows and the latest dialog, and tourName turns a row's label into the folder name used
 * in file paths and preference keys.
 */
package com.belritix.smartmansions.flavor.downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belritix.smartmansions.AppHost;
import com.belritix.smartmansions.DownloadToursPopupActivity;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.SlowContentServer;
import com.belritix.smartmansions.TourActivity;
import com.belritix.smartmansions.TourMapActivity;
import com.belritix.smartmansions.stubs.servers.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

/**
 * J14, downloads flavor: the download manager is the home; it downloads the first tour by itself
 * and opens it behind the customer password.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    /**
     * Gives access to the app's files directory and shared preferences, where the tests check
     * downloaded content and the stored password flag.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void downloadsTheFirstTourAtStartAndOpensItWithThePassword() throws Exception {
        try (AppHost host = new AppHost()) {
            // The server is started before the launch so that the tour list can reach it on
            // ContentServer.PORT as soon as it appears.
            host.serve(new ContentServer()).start(ContentServer.PORT);
            Activity home = host.grantPermissions().launchPastSplash();

            assertEquals(DownloadToursPopupActivity.class, home.getClass());
            List<String> texts = AppHost.visibleTexts(home.findViewById(R.id.mantions_list));
            // The plain garden tour is listed, but its demo variant is not.
            assertTrue(texts.toString(), texts.contains("Garden Tour") && !texts.contains("Garden Tour (demo)"));
            String first = tourName(home, 0);
            // The loop settles at most 10 times and stops early once the latest dialog holds a
            // password field; if the dialog never shows, the file check below fails.
            for (int i = 0; i < 10 && !isPasswordDialog(ShadowDialog.getLatestDialog()); i++) {
                host.settle(); // the download and unzip go on
            }
            // The tour.sqlite file inside files/rosecliff/<tour> shows that both the download and
            // the unzip finished.
            assertTrue(new File(mApp.getFilesDir(), "rosecliff/" + first + "/tour.sqlite").isFile());
            Dialog dialog = ShadowDialog.getLatestDialog();
            EditText password = dialog.findViewById(R.id.passwordEdit);
            // A wrong password keeps the dialog open and makes the error text visible; the
            // accepted one is tried next on the same dialog.
            password.setText("guest");
            dialog.findViewById(R.id.enter_password_ok).performClick();
            assertEquals(View.VISIBLE, dialog.findViewById(R.id.wrong_password_text).getVisibility());
            password.setText("visitor");
            dialog.findViewById(R.id.enter_password_ok).performClick();

            // the tour opens (on its map, as the tour screen chooses) and the password is kept
            Activity tour = host.settle();
            assertTrue(tour.toString(), tour instanceof TourActivity || tour instanceof TourMapActivity);
            // If row 0 shows "Garden Tour", the key is
            // valid_password_already_entered_RosecliffGardens, and it must now be true.
            assertTrue(mApp.getSharedPreferences("smartmantionsprefsfile", Context.MODE_PRIVATE)
                    .getBoolean("valid_password_already_entered_" + first, false));
        }
    }

    @Test
    public void cancelLanguageOpenAfterThePermissionAndDelete() throws Exception {
        try (AppHost host = new AppHost()) {
            // The slow server keeps the first download running, so the cancel button is visible
            // and row 0 still reads "0 %".
            host.serve(new SlowContentServer()).start(ContentServer.PORT);
            Activity home = host.grantPermissions().launchPastSplash();
            String first = tourName(home, 0);
            File content = new File(mApp.getFilesDir(), "rosecliff/" + first);
            assertEquals(View.VISIBLE, home.findViewById(R.id.download_tours_cancel).getVisibility());
            assertTrue(AppHost.visibleTexts(row(home, 0)).contains("0 %"));
            home.findViewById(R.id.download_tours_cancel).performClick();
            host.settle();
            Thread.sleep(3000); // the cancelled request ends when the server answers
            host.settle();
            // A cancelled download leaves no tour folder, and the cancel button is hidden again.
            assertFalse(content.exists());
            assertEquals(View.GONE, home.findViewById(R.id.download_tours_cancel).getVisibility());

            home.findViewById(R.id.text_language).performClick();
            ListView languages = host.settle().findViewById(R.id.language_list);
            // Clicking the second entry of the language list is expected to switch the label to
            // "Francais".
            languages.performItemClick(languages.getChildAt(1), 1, 1);
            host.settle();
            assertEquals("Francais", ((TextView) home.findViewById(R.id.text_language)).getText().toString());

            // Tapping the download text fetches the tour again; once settled, a password dialog
            // shows, and cancelling it leaves the content folder in place.
            row(home, 0).findViewById(R.id.mansion_list_item_download_text).performClick();
            host.settle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.enter_password_cancel).performClick();
            assertTrue(content.isDirectory());
            // With storage permission denied, "Open" first asks for it; granting returns request
            // code 106, after which a new password dialog shows rather than the earlier one.
            shadowOf(mApp).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            TextView open = row(home, 0).findViewById(R.id.delete_content_text);
            assertEquals("Open", open.getText().toString());
            open.performClick();
            assertEquals(106, host.answerPermissions(home, true).requestCode);
            assertNotSame(dialog, ShadowDialog.getLatestDialog());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());

            ShadowDialog.getLatestDialog().findViewById(R.id.enter_password_cancel).performClick();
            // The delete button opens a confirmation screen; switch_on confirms it and the tour
            // folder is removed.
            row(home, 0).findViewById(R.id.delete_content_button).performClick();
            host.settle().findViewById(R.id.switch_on).performClick();
            host.settle();
            assertFalse(content.exists());
        }
    }

    /**
     * There is no latest dialog before any has been shown, hence the null check.
     */
    private static boolean isPasswordDialog(Dialog dialog) {
        return dialog != null && dialog.findViewById(R.id.passwordEdit) != null;
    }

    /**
     * getChildAt counts only the rows currently laid out, so position 0 is the first visible row.
     */
    private static View row(Activity home, int position) {
        return ((ListView) home.findViewById(R.id.mantions_list)).getChildAt(position);
    }

    /**
     * @return the catalogue name of the tour a row shows
     */
    private static String tourName(Activity home, int position) {
        // "House Tour" maps to RosecliffEnglish and "Garden Tour" to RosecliffGardens; any other
        // label maps to RosecliffFrench.
        String shown = ((TextView) row(home, position).findViewById(R.id.mansion_list_item_text)).getText().toString();
        return shown.equals("House Tour") ? "RosecliffEnglish" : shown.equals("Garden Tour") ? "RosecliffGardens"
                : "RosecliffFrench";
    }
}
