/*
 * Drives an open ride's tour screen with simulated GPS fixes and checks which stop page the pager
 * shows. walkTo pushes one fix through the Robolectric location manager shadow, then runs the main
 * looper so the app reacts before the assertions read the pager. The steps must run in order,
 * because the ongoing set rises only after the fix at the cross point.
 */
package com.belritix.smartmansions.flavor.ride;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import androidx.viewpager.widget.ViewPager;

import com.belritix.smartmansions.AppHost;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.TourActivity;
import com.belritix.smartmansions.app.SmartMansionApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * J23, ride flavor: the device's fixes open the stop walked into, in the ongoing set; the cross
 * point raises the set.
 */
@RunWith(RobolectricTestRunner.class)
public class RideGeofenceTest {

    static void walkTo(TourActivity tour, double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The fix carries a wall-clock time and an elapsed-realtime time, both taken now.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) tour.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Runs main-looper tasks due within the next two seconds, so whatever the fix posted is
        // done before the caller asserts.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    @Test
    public void opensTheStopWalkedIntoOnlyInTheOngoingSet() throws Exception {
        try (AppHost host = new AppHost()) {
            TourActivity tour = RideMapTest.openRide(host);
            ViewPager pager = tour.findViewById(R.id.tour_pager);

            walkTo(tour, 41.4750, -71.3080);
            // The first fix lies inside a stop of the ongoing set, so the pager moves to index 1.
            assertEquals(1, pager.getCurrentItem());
            // stop 3 belongs to set 2: it waits for the cross point
            walkTo(tour, 41.4800, -71.3060);
            // The pager stays on index 1.
            assertEquals(1, pager.getCurrentItem());
            // This fix is at the cross point.
            walkTo(tour, 41.4775, -71.3070);
            assertEquals(2, ((SmartMansionApplication) tour.getApplication()).getSmartMansionApp().getUser()
                    .findTourByName("Coast Ride").getOngoingSetValue());
            // The same fix that changed nothing before now opens the stop, at pager index 2.
            walkTo(tour, 41.4800, -71.3060);
            assertEquals(2, pager.getCurrentItem());
        }
    }
}
