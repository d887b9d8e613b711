/*
 * Tests of the home flavor's floor screen for the embedded floor-plan tour. The first test opens
 * the tour on its floor map, picks room 2 from the floor list, and checks that the tour pager
 * lands there. It then returns to the floor screen from the tour and pinches the plan to check
 * that the image matrix scale grows. Finally it checks that the enlarge and back buttons lead back
 * to the tour. The second test starts navigation, chooses a stop from the floor list, and checks
 * the extras of the routing screen it opens.
 */
package com.belritix.smartmansions.flavor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.belritix.smartmansions.AppHost;
import com.belritix.smartmansions.FloorMapActivity;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.TourActivity;
import com.belritix.smartmansions.map.MapScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/**
 * J20, home flavor: the floor screen of the embedded floor-plan tour (no marker images), first at
 * the tour's start as display_floor_map_first says, then from a room's floor button.
 */
@RunWith(RobolectricTestRunner.class)
public class FloorMapTest {
    @Test
    public void floorListOpensARoomAndTheFloorPlanZooms() throws Exception {
        try (AppHost host = new AppHost()) {
            ListView mansions = host.grantPermissions().launchPastSplash().findViewById(R.id.home_mansion_list);
            mansions.performItemClick(mansions.getChildAt(1), 1, 1);
            ListView tours = host.settle().findViewById(R.id.mantions_list);
            // delete_content_text on the first tour row opens the tour, which starts on its floor
            // map.
            tours.getChildAt(0).findViewById(R.id.delete_content_text).performClick();
            Activity floors = host.settle();
            assertEquals(FloorMapActivity.class, floors.getClass());
            assertNotNull(floors.findViewById(R.id.floor_map_image));
            // The toggle swaps the plan for a room list in fragment_container, which holds 3
            // rooms.
            floors.findViewById(R.id.toggle_button).performClick();
            host.settle();
            ListView list = floors.findViewById(R.id.fragment_container).findViewById(android.R.id.list);
            assertEquals(3, list.getAdapter().getCount());
            // Choosing list item 2 opens the tour with its pager on page 2, so list order and page
            // order agree.
            list.performItemClick(list.getChildAt(2), 2, 2);
            TourActivity tour = (TourActivity) host.settle();
            ViewPager pager = tour.findViewById(R.id.tour_pager);
            assertEquals(2, pager.getCurrentItem());

            MapScreens.tap(tour, R.id.tour_navigation_floormap_button);
            floors = host.settle();
            View plan = floors.findViewById(R.id.floor_map_image);
            assertNotNull(((android.widget.ImageView) plan).getDrawable());
            // Index 0 of the 3x3 matrix values is the horizontal scale, read once before the pinch
            // and once after it.
            float[] fitted = new float[9];
            ((android.widget.ImageView) plan).getImageMatrix().getValues(fitted);
            long now = SystemClock.uptimeMillis();
            // The second pointer needs its own id, 1, so the two fingers are tracked as separate
            // pointers.
            MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
            fingers[1].id = 1;
            // the detector takes a pinch wider than its minimum span, from the move after it began
            float[][] spans = {{100, 300}, {60, 340}, {20, 380}};
            // The finger span grows from 200 to 280 to 360 px along y = 200, with events 100 ms
            // apart.
            for (int i = 0; i < spans.length; i++) {
                MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
                at[0].x = spans[i][0];
                at[1].x = spans[i][1];
                at[0].y = at[1].y = 200;
                // The first event is a pointer-down for pointer index 1 (the index is shifted left
                // by 8 into the action); the later events are moves with both fingers.
                plan.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 100, i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << 8)
                        : MotionEvent.ACTION_MOVE, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
            }
            float[] matrix = new float[9];
            ((android.widget.ImageView) plan).getImageMatrix().getValues(matrix);
            assertTrue("zoom " + fitted[0] + " to " + matrix[0], matrix[0] > fitted[0]);

            // Enlarge shows the expanded image; the first back press keeps the floor screen on
            // top, and the second returns to the tour.
            floors.findViewById(R.id.enlarge_button).performClick();
            assertEquals(View.VISIBLE, floors.findViewById(R.id.expanded_image).getVisibility());
            floors.findViewById(R.id.floor_navigation_back_button).performClick();
            assertEquals(floors, host.settle());
            floors.findViewById(R.id.floor_navigation_back_button).performClick();
            assertEquals(tour, host.settle());
        }
    }

    @Test
    public void chooseStopOnTheMapHereRoutesToTheStopChosenInTheFloorList() throws Exception {
        try (AppHost host = new AppHost()) {
            Activity floors = MapScreens.openTour(host, "RosecliffEnglish", 0);
            assertEquals(FloorMapActivity.class, floors.getClass());
            // Start navigation shows a dialog, and its button2 leads to choosing a stop from the
            // floor list.
            floors.findViewById(R.id.start_navigation).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
            host.settle();
            ListView list = floors.findViewById(R.id.fragment_container).findViewById(android.R.id.list);
            list.performItemClick(list.getChildAt(2), 2, 2);

            Activity route = host.settle();
            assertEquals(FloorMapActivity.class, route.getClass());
            // The routing floor screen carries ShowNavigation=true and SelectedRoom=2; the default
            // of -1 would mean the extra is absent.
            assertTrue(route.getIntent().getBooleanExtra("ShowNavigation", false));
            assertEquals(2, route.getIntent().getIntExtra("SelectedRoom", -1));
        }
    }
}
