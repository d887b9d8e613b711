/*
 * Opens a tour through the map test helpers, taps its map button and checks the stops screen that
 * settles on top. The toggle button must be hidden, and the floor list must show two groups. The
 * host runs in try-with-resources, so any server it serves is closed when the test ends.
 */
package com.belritix.smartmansions.flavor.classic;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;

import com.belritix.smartmansions.AppHost;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.TourActivity;
import com.belritix.smartmansions.map.MapScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J22, classic flavor: enable_list_only shows the stops as a list, without the map toggle.
 */
@RunWith(RobolectricTestRunner.class)
public class ListOnlyTest {
    @Test
    public void theMapButtonShowsTheListAlone() throws Exception {
        try (AppHost host = new AppHost()) {
            // The tap only starts the next activity; host.settle() below brings it up and returns
            // it.
            MapScreens.tap((TourActivity) MapScreens.openTour(host, "RosecliffEnglish", 0),
                    R.id.tour_navigation_map_button);
            Activity stops = host.settle();

            assertEquals(View.GONE, stops.findViewById(R.id.toggle_button).getVisibility());
            assertEquals(2, ((ExpandableListView) stops.findViewById(R.id.map_floor_item_list))
                    .getExpandableListAdapter().getGroupCount());
        }
    }
}
