/*
 * Checks how the ridelegacy data layer turns a stored login answer into a user and its rides, with
 * no screens involved. The test writes a tour_data JSON string by hand and installs the sample
 * ride content under the files directory. It then builds SmartMansion directly and runs its
 * onCreate against the plain Application set in @Config. After waiting for the data to load, it
 * reads the resulting user.
 */
package com.belritix.smartmansions.flavor.ridelegacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.belritix.smartmansions.SampleContent;
import com.belritix.smartmansions.app.SmartMansion;
import com.belritix.smartmansions.data.ride.TUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * The ridelegacy flavor: the user comes from the login answer stored as "tour_data".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RideUserFromPreferencesTest {

    @Test
    public void rebuildsTheUserFromTheStoredTourDataAndLoadsItsRide() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // tour_name and tour_link are comma-separated lists paired by position, so Coast Ride goes
        // with CoastRide.zip and Bay Ride with BayRide.
        app.getSharedPreferences("smartmantionsprefsfile", Context.MODE_PRIVATE).edit()
                .putString("tour_data", "{\"password\":\"coast2026\",\"user_name\":\"Ada Rider\","
                        + "\"expiry_date\":\"2099-12-31\",\"tour_name\":\"Coast Ride,Bay Ride\","
                        + "\"tour_link\":\"http://127.0.0.1:8765/rides/CoastRide.zip,"
                        + "http://127.0.0.1:8765/rides/BayRide\"}")
                .commit();
        // Only Coast Ride's content is put on disk, so only that ride can report rooms.
        SampleContent.install("ride", new File(app.getFilesDir(), "CoastRide"));

        SmartMansion data = new SmartMansion();
        // The app's own Application subclass is not in use here, so SmartMansion is created and
        // started by hand with the plain application as context.
        data.onCreate(app);
        SampleContent.waitForData(data);

        TUser user = data.getUser();
        assertEquals("Ada Rider", user.getUserName());
        assertEquals("2099-12-31", user.getPasscodeExpiryDate());
        assertEquals(2, user.getTourList().size());
        // The four rooms come from the installed sample content. The content path is the files
        // directory plus CoastRide and the database name is CoastRide.sqlite, which together give
        // the file path asserted.
        assertEquals(4, user.findTourByName("Coast Ride").getRoomList().size());
        assertEquals(app.getFilesDir() + "/CoastRide/CoastRide.sqlite",
                user.findTourByName("Coast Ride").getContentPath() + "/" + user.findTourByName("Coast Ride").getDatabaseName());
        // Bay Ride, whose link has no extension, is not downloaded.
        assertEquals(app.getFilesDir() + "/BayRide", user.findTourByName("Bay Ride").getContentPath());
        assertEquals(0, user.findTourByName("Bay Ride").getRoomList().size());
        // This flavor yields a user with rides but no mansion list.
        assertNull(data.getMansions());
    }
}
