/*
 * Checks that SmartMansion, created on a plain Application, rebuilds the signed-in user and its
 * ride from rows in the local user and tour tables and from the ride's content folder on disk. The
 * test inserts one user and one tour, installs the sample ride, runs onCreate, waits for the data,
 * then reads back the user, the ride, its stops and its cross point.
 */
package com.belritix.smartmansions.flavor.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.belritix.smartmansions.SampleContent;
import com.belritix.smartmansions.app.SmartMansion;
import com.belritix.smartmansions.data.TCrossPoint;
import com.belritix.smartmansions.data.ride.TRide;
import com.belritix.smartmansions.data.ride.TUser;
import com.zalnenor.android.database.tour.Tour;
import com.zalnenor.android.database.user.User;
import com.zalnenor.android.ui.tour.selection.model.TourModel;
import com.zalnenor.android.ui.tour.selection.model.UserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * The ride flavor (AWS login): the user and rides come from the local database a login saved.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RideUserFromDatabaseTest {

    @Test
    public void rebuildsTheUserFromTheSavedLoginAndLoadsItsRide() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The passcode, user name and distance given here are read back from the rebuilt user
        // below.
        new UserModel(app).insert(new User(7, "coast2026", "Ada Rider", 1, "", "120 mi", "key"));
        // The tour row's last field comes back as the ride's expiry date.
        new TourModel(app).insert(new Tour(1, "Coast Ride", "2026-01-01",
                "http://127.0.0.1:8765/rides/CoastRide.zip", "map", "14", "2099-12-31"));
        SampleContent.install("ride", new File(app.getFilesDir(), "CoastRide"));

        SmartMansion data = new SmartMansion();
        data.onCreate(app);
        SampleContent.waitForData(data);

        TUser user = data.getUser();
        assertEquals("Ada Rider", user.getUserName());
        assertEquals("coast2026", user.getPasscode());
        assertEquals("120 mi", user.getTourDistance());
        TRide ride = user.findTourByName("Coast Ride");
        assertEquals("2099-12-31", ride.getExpiryDate());
        // Four stops, the last of them in set 2.
        assertEquals(4, ride.getRoomList().size());
        assertEquals(2, ride.getRoomList().get(3).getSetValue());
        // Audio and marker paths are resolved under the ride's folder in the app's files
        // directory.
        assertEquals(app.getFilesDir() + "/CoastRide/Route/stop1.wav",
                ride.getRoomList().get(0).getAudioPath());
        TCrossPoint cross = ride.getCrossPointList().get(0);
        // The target set of the cross point comes back as a string, not a number.
        assertEquals("2", cross.getToSet());
        assertEquals(app.getFilesDir() + "/CoastRide/MarkerImages/cross.png", cross.getMarkerPath());
        assertTrue(ride.isGoogleMapEnabled());
        assertTrue(new File(ride.getKmlPath()).isFile());
    }
}
