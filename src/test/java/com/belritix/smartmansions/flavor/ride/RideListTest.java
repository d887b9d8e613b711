package com.belritix.smartmansions.flavor.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.belritix.smartmansions.AppHost;
import com.belritix.smartmansions.AuthActivity;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.SampleContent;
import com.belritix.smartmansions.TourActivity;
import com.belritix.smartmansions.stubs.servers.AwsPasswordServer;
import com.belritix.smartmansions.stubs.servers.ContentServer;
import com.belritix.smartmansions.stubs.servers.SntpServer;
import com.firebase.ui.auth.SignInActivity;
import com.zalnenor.android.ui.selection.download.FileDownloadDialogFragment;
import com.zalnenor.android.ui.tour.selection.model.TourModel;
import com.zalnenor.android.ui.tour.selection.model.UserModel;
import com.zalnenor.android.ui.tour.selection.view.TourSelectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/**
 * The ride flavor's list of rides (TourSelectionActivity): open, download, delete, expiry.
 */
@RunWith(RobolectricTestRunner.class)
public class RideListTest {
    /**
     * Robolectric's application, used here for the files directory and for string resources.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void theTappedRideOpensOrIsDownloadedAndASwipeDeletesIt() throws Exception {
        try (AppHost host = new AppHost()) {
            host.serve(new ContentServer()).start(ContentServer.PORT);
            // Content is put on disk before login, so the first row is a ride that is already
            // downloaded.
            SampleContent.install("ride", new File(mApp.getFilesDir(), "RiverRide"));
            Activity list = logIn(host, "rivers2030");
            assertEquals(TourSelectionActivity.class, list.getClass());
            RecyclerView rides = list.findViewById(R.id.recycler_view);
            // Two rows: row 0 has its content on disk, row 1 does not.
            assertEquals(2, rides.getAdapter().getItemCount());

            // River Ride, on disk, opens after the sign-in that a full tour asks for.
            tapRow(rides, 0);
            // settle returns the activity now on top, here the sign-in screen that comes before a
            // full tour.
            Activity signIn = host.settle();
            assertEquals(SignInActivity.class, signIn.getClass());
            ((EditText) signIn.findViewById(android.R.id.edit)).setText("Cy");
            // Submitting the entered name leads on to the tour screen of row 0.
            signIn.findViewById(android.R.id.button1).performClick();
            assertOpens(host.settle(), "River Ride");
            // Finishing the tour must return to the same list instance, which row 1 is then tapped
            // on.
            host.current().finish();
            assertEquals(list, host.settle());

            tapRow(rides, 1);
            // Idling the main looper lets the dialog fragment be added before it is looked up by
            // tag.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(((FragmentActivity) list).getSupportFragmentManager()
                    .findFragmentByTag("fragment_download_message") instanceof FileDownloadDialogFragment);
            // Keeps settling while the ride downloads from the content server, until a
            // TourActivity is on top.
            Activity tour = host.settleUntil(() -> host.current() instanceof TourActivity);
            assertOpens(tour, "Lake Ride");
            File lake = new File(mApp.getFilesDir(), "LakeRide");
            // The download is unpacked into a folder named after the ride, holding its database
            // file.
            assertTrue(new File(lake, "LakeRide.sqlite").isFile());
            tour.finish();
            assertEquals(list, host.settle());

            // The confirmation dialog's switch_on button deletes the ride's folder before any
            // settling happens.
            swipeAndTapTheButton(rides, 1);
            ShadowDialog.getLatestDialog().findViewById(R.id.switch_on).performClick();
            assertFalse(lake.exists());
            host.settle();
            // Once settled, row 1 shows the download button's text again, since its content is
            // gone.
            assertEquals(mApp.getString(R.string.download_button_text),
                    rides.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_download_button)
                            .getContentDescription());
        }
    }

    @Test
    public void whenEveryRideHasExpiredTheAppLogsOutAndWipesTheContent() throws Exception {
        try (AppHost host = new AppHost()) {
            File content = new File(mApp.getFilesDir(), "HarbourRide");
            SampleContent.install("ride", content);
            // With only an expired ride available, logIn ends on a new login screen instead of the
            // list.
            Activity screen = logIn(host, "harbour2020");

            assertEquals(AuthActivity.class, screen.getClass());
            // A failure toast is shown, and the saved users, tours and the ride folder are all
            // removed.
            assertEquals(mApp.getString(R.string.tour_validation_result_failure), ShadowToast.getTextOfLatestToast());
            assertTrue(new UserModel(mApp).getUsers().isEmpty());
            assertTrue(new TourModel(mApp).getTours().isEmpty());
            assertFalse(content.exists());
        }
    }

    /**
     * Logs in with the given password and returns whichever screen the login leads to.
     */
    private static Activity logIn(AppHost host, String password) throws Exception {
        host.serve(new SntpServer()).start(SntpServer.PORT);
        host.serve(new AwsPasswordServer()).start(AwsPasswordServer.PORT);
        Activity login = host.grantPermissions().launch();
        // The welcome dialog must be closed before the login screen's fields are used.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_close).performClick();
        ((EditText) login.findViewById(R.id.enter_password_edittext)).setText(password);
        login.findViewById(R.id.button_login).performClick();
        // && binds tighter than ||, so the wait ends on the filled list or on an AuthActivity
        // other than the one used to log in.
        return host.settleUntil(() -> listShown(host) || host.current() instanceof AuthActivity && host.current() != login);
    }

    /**
     * @return true when the list of rides is on screen and filled
     */
    static boolean listShown(AppHost host) {
        // The instanceof check comes first, so the cast and the view lookup run only on the list
        // screen.
        return host.current() instanceof TourSelectionActivity
                && ((RecyclerView) host.current().findViewById(R.id.recycler_view)).getAdapter() != null;
    }

    private static void tapRow(RecyclerView rides, int row) {
        // A tap on a row goes to its download button; the row must already be laid out, as
        // findViewHolderForAdapterPosition returns null otherwise.
        rides.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.item_download_button).performClick();
    }

    /**
     * Asserts that the tour screen of a ride is on show.
     */
    public static void assertOpens(Activity tour, String ride) {
        assertEquals(TourActivity.class, tour.getClass());
        // The tour screen learns which ride to show from this intent extra.
        assertEquals(ride, tour.getIntent().getStringExtra("extra_mansion_tour_name"));
    }

    /**
     * Drags a row to the right past its button, lets go, and taps the button left under it.
     */
    private static void swipeAndTapTheButton(RecyclerView rides, int row) {
        View item = rides.findViewHolderForAdapterPosition(row).itemView;
        // The vertical middle of the row, in the list's coordinates, is used for every event.
        float y = item.getY() + item.getHeight() / 2f;
        touch(rides, MotionEvent.ACTION_DOWN, 2, y);
        // Moves start at x = 12 and step by 10 until 80% of the list width: for a 320-pixel list
        // that is 12, 22, ..., 252, twenty-five moves.
        for (float x = 12; x < rides.getWidth() * 0.8f; x += 10) {
            touch(rides, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(rides, MotionEvent.ACTION_UP, rides.getWidth() * 0.8f, y);
        // Twenty steps of 100 ms, two seconds in all, let the release play out, with a draw after
        // each step.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            draw(rides);
        }
        // A down and up at x = 10 tap the button now showing at the row's left edge.
        touch(rides, MotionEvent.ACTION_DOWN, 10, y);
        touch(rides, MotionEvent.ACTION_UP, 10, y);
    }

    private static void touch(RecyclerView rides, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Each event takes the current uptime as both its down time and its event time, with no
        // meta state.
        rides.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        draw(rides);
    }

    private static void draw(RecyclerView rides) {
        // Draws into a throwaway bitmap of the list's size; createBitmap rejects a width or height
        // of zero, so the list must be laid out.
        rides.draw(new Canvas(Bitmap.createBitmap(rides.getWidth(), rides.getHeight(), Bitmap.Config.ARGB_8888)));
    }
}
