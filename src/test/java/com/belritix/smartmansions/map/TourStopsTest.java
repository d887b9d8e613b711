/*
 * Tests the stops of a downloaded mansion tour in the main flavor. MapScreens opens the tour, and
 * a tap on a room-page button reaches the stops list or the map. The list test searches by query,
 * opens a transcript and opens a stop, which finishes the list and moves the tour's pager. The map
 * test retitles a stop, then taps its marker and info window. Choosing the purchase in the dialog
 * must finish the tour with a buy result for the demo tour.
 */
package com.belritix.smartmansions.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SearchView;

import androidx.viewpager.widget.ViewPager;

import com.belritix.smartmansions.AppHost;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.TourActivity;
import com.belritix.smartmansions.TourMapActivity;
import com.belritix.smartmansions.TranscriptPopupActivity;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


/**
 * J21/J22, main flavor: the stops of a downloaded mansion tour, in the list and on the map.
 */
@RunWith(RobolectricTestRunner.class)
public class TourStopsTest {

    /**
     * The app started, a tour downloaded (its content put in place and read, as the download
     * service does) and opened as the home screen opens it.
     */
    private static void search(Activity stops, String query) {
        // The search field is reached through the extra button on the floor navigation, and the
        // query is submitted.
        stops.findViewById(R.id.floor_navigation_extra_button).performClick();
        ((SearchView) stops.findViewById(R.id.search)).setQuery(query, true);
    }

    @Test
    public void listGroupsByFloorSearchesShowsTranscriptsAndOpensAStop() throws Exception {
        try (AppHost host = new AppHost()) {
            // Tour type 0 opens the English tour.
            TourActivity tour = (TourActivity) MapScreens.openTour(host, "RosecliffEnglish", 0);
            MapScreens.tap(tour, R.id.tour_navigation_floor_list_image_button);
            Activity stops = host.settle();
            assertEquals(TourMapActivity.class, stops.getClass());
            ExpandableListView list = stops.findViewById(R.id.map_floor_item_list);
            // The sample tour gives two floor groups, with two stops on the first floor.
            assertEquals(2, list.getExpandableListAdapter().getGroupCount());
            assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));

            search(stops, "zzz");
            // A query that matches nothing shows the empty view, while "books" leaves one floor
            // group and shows the list.
            assertEquals(View.VISIBLE, stops.findViewById(R.id.empty_view).getVisibility());
            search(stops, "books");
            assertEquals(View.VISIBLE, list.getVisibility());
            assertEquals(1, list.getExpandableListAdapter().getGroupCount());
            search(stops, "zzz");
            // The back button after a failed search brings back both floor groups and the list.
            stops.findViewById(R.id.button_back).performClick();
            assertEquals(2, list.getExpandableListAdapter().getGroupCount());
            assertEquals(View.VISIBLE, list.getVisibility());

            // The transcript button in the first stop of the second floor starts
            // TranscriptPopupActivity, and finishing that popup returns to the stops screen.
            list.getExpandableListAdapter().getChildView(1, 0, true, null, list)
                    .findViewById(R.id.map_list_transcript).performClick();
            Intent transcript = shadowOf(stops).peekNextStartedActivity();
            assertEquals(TranscriptPopupActivity.class.getName(), transcript.getComponent().getClassName());
            host.settle().finish();
            assertEquals(stops, host.settle());

            // Floor 0 is expanded first because a child only has a flat list position while its
            // group is expanded.
            list.expandGroup(0);
            list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 0);
            // Child 1 of floor 0 is the second stop overall, so choosing it finishes the list and
            // moves the tour pager to item 1.
            host.settle();
            assertTrue(stops.isFinishing());
            assertEquals(1, ((ViewPager) tour.findViewById(R.id.tour_pager)).getCurrentItem());
        }
    }

    @Test
    public void aLockedStopOfADemoTourOffersThePurchase() throws Exception {
        try (AppHost host = new AppHost()) {
            // Tour type 1 opens the demo tour, and the test expects its third stop to be locked.
            TourActivity tour = (TourActivity) MapScreens.openTour(host, "RosecliffDemo", 1);
            // a hyphen in its name does not change which stop the marker opens
            ((SmartMansionApplication) tour.getApplication()).getSmartMansionApp().getMansion("rosecliff")
                    .findTourByName("RosecliffDemo").getRoomList().get(2).setRoomTitle("Reading-room");
            MapScreens.tap(tour, R.id.tour_navigation_map_button);
            GoogleMap map = MapScreens.map(host.settle());
            // Markers are indexed like the room list, so marker 2 belongs to the retitled third
            // room.
            map.performMarkerClick(map.getMarkers().get(2));
            map.performInfoWindowClick();
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            host.settle();

            assertTrue(tour.isFinishing());
            Intent result = shadowOf(tour).getResultIntent();
            assertTrue(result.getBooleanExtra("extra_tour_buy_command", false));
            // The result carries the buy command and the name of the demo tour to buy.
            assertEquals("RosecliffDemo", result.getStringExtra("SelectedTour"));
        }
    }
}
