package com.belritix.smartmansions.tour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.belritix.smartmansions.AppHost;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.SampleContent;
import com.belritix.smartmansions.TourActivity;
import com.belritix.smartmansions.app.SmartMansion;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.zalnenor.android.ui.selection.view.SelectionHomeActivity;
import com.belritix.smartmansions.FeedbackActivity;
import com.belritix.smartmansions.displayingbitmaps.ui.ImageDetailFragment;

import androidx.fragment.app.Fragment;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerControlView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/**
 * The tour player, main flavor: a downloaded sample tour opened from the selection home.
 */
@RunWith(RobolectricTestRunner.class)
public class TourPlayerTest {
    private final AppHost host = new AppHost();

    /**
     * Starts the downloaded sample tour (less the files named) from the selection home with the
     * intent its start button sends.
     */
    private TourActivity openTour(String tourName, int tourType, String... removed) throws Exception {
        File content = new File(RuntimeEnvironment.getApplication().getFilesDir(), "rosecliff/" + tourName);
        SampleContent.install("mansion", content);
        for (String file : removed) {
            assertTrue(new File(content, file).delete());
        }
        // The data read at start may predate the copy: it is read again, as after a download.
        SmartMansion data = ((SmartMansionApplication) RuntimeEnvironment.getApplication()).getSmartMansionApp();
        SampleContent.waitForData(data);
        data.updateMansionData();
        Activity home = host.grantPermissions().launch();
        // The splash waits 2 s on a thread of its own, longer than the host's quiet time.
        for (int i = 0; i < 5 && !(home instanceof SelectionHomeActivity); i++) {
            home = host.settle();
        }
        Intent intent = new Intent(home, TourActivity.class).putExtra("extra_mansion_id", "rosecliff")
                .putExtra("extra_mansion_tour_name", tourName).putExtra("extra_autoplay_audio", false);
        if (tourType == 1) {
            home.startActivityForResult(intent.putExtra("TourType", 1), 2001);
        } else {
            home.startActivity(intent);
        }
        return (TourActivity) host.settle();
    }

    /**
     * @return the view of the room page on screen
     */
    private static View page(TourActivity tour) {
        int position = ((ViewPager) tour.findViewById(R.id.tour_pager)).getCurrentItem();
        for (Fragment fragment : tour.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ImageDetailFragment && fragment.requireArguments().getInt("extra_room_position") == position) {
                return fragment.requireView();
            }
        }
        throw new AssertionError("no page at " + position);
    }

    /**
     * Asserts the room page on screen shows these texts, in this order, among others.
     */
    private static void shows(TourActivity tour, String... expected) {
        List<String> texts = AppHost.visibleTexts(page(tour));
        texts.retainAll(List.of(expected));
        assertEquals(List.of(expected), texts);
    }

    private static void tap(TourActivity tour, int id) {
        assertTrue(page(tour).findViewById(id).performClick());
    }

    /**
     * Taps a button of the room's audio controller (the page's video view has one of its own).
     */
    private static void tapAudio(TourActivity tour, int id) {
        assertTrue(page(tour).findViewById(R.id.controls).findViewById(id).performClick());
    }

    private static Player player(TourActivity tour) {
        return ((PlayerControlView) page(tour).findViewById(R.id.controls)).getPlayer();
    }

    @After
    public void stopServers() throws Exception {
        host.close();
    }

    @Test
    public void opensOnTheFirstRoomAndMovesBetweenRoomsToTheFeedbackForm() throws Exception {
        TourActivity tour = openTour("RosecliffEnglish", 0);
        shows(tour, "Floor1", "1 Entrance Hall", "2", "Details");
        tap(tour, R.id.tour_room_next_button);
        host.settle();
        shows(tour, "Floor1", "2 Ballroom", "1", "3");
        ((ViewPager) tour.findViewById(R.id.tour_pager)).setCurrentItem(2);
        host.settle();
        shows(tour, "Floor2", "3 Library", "2", "Feedback", "Books");
        tap(tour, R.id.tour_room_previous_button);
        host.settle();
        shows(tour, "2 Ballroom");
        ((ViewPager) tour.findViewById(R.id.tour_pager)).setCurrentItem(2);
        host.settle();
        tap(tour, R.id.tour_room_next_button);
        assertEquals(FeedbackActivity.class, host.settle().getClass());
    }

    @Test
    public void roomAudioPlaysPausesEndsAndPlaysTheNextRoom() throws Exception {
        TourActivity tour = openTour("RosecliffEnglish", 0, "Floor1/room1.wav");
        // The first room has no audio file here: no controller.
        assertEquals(View.GONE, page(tour).findViewById(R.id.controls).getVisibility());
        // The second room has no auto-play flag: it waits for play.
        tap(tour, R.id.tour_room_next_button);
        assertEquals(View.VISIBLE, page(tour).findViewById(R.id.controls).getVisibility());
        Player player = player(tour);
        assertFalse(player.getPlayWhenReady());
        tapAudio(tour, com.google.android.exoplayer2.ui.R.id.exo_play);
        assertTrue(player.getPlayWhenReady());
        tapAudio(tour, com.google.android.exoplayer2.ui.R.id.exo_pause);
        assertFalse(player.getPlayWhenReady());
        tapAudio(tour, com.google.android.exoplayer2.ui.R.id.exo_play);
        // It plays to its end (the rating prompt of this room is put off meanwhile); the room
        // stays, stopped, and (flag off here) no map follows.
        assertTrue(host.settle().findViewById(R.id.button_negative).performClick());
        assertEquals(tour, host.settle());
        assertFalse(player(tour).getPlayWhenReady());
        assertEquals(Player.STATE_READY, player(tour).getPlaybackState());
        shows(tour, "2 Ballroom");
        tap(tour, R.id.tour_next_room_audio);
        shows(tour, "3 Library");
        assertTrue(player(tour).getPlayWhenReady());
    }
}
