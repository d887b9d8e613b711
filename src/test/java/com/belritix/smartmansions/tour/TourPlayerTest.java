package com.belritix.smartmansions.tour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.belritix.smartmansions.AppHost;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.SampleContent;
import com.belritix.smartmansions.TourActivity;
import com.belritix.smartmansions.FeedbackActivity;
import com.belritix.smartmansions.displayingbitmaps.ui.ImageDetailFragment;

import androidx.fragment.app.Fragment;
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
     * Starts the tour from the selection home with the intent its start button sends.
     */
    private TourActivity openTour(String tourName, int tourType) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SampleContent.install("mansion", new File(app.getFilesDir(), "rosecliff/" + tourName));
        Activity home = host.grantPermissions().launch();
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
}
