/*
 * Checks that the app data object reads the tour catalogue into mansions, languages and tours, and
 * reads a downloaded tour's database into rooms, substops and media paths. Each test builds its
 * own SmartMansion through load(), which starts it on the Robolectric application and pumps the
 * main looper until the data reports itself initialised. The second test copies the sample content
 * into place and edits its database before loading, because the data is read during that load.
 */
package com.belritix.smartmansions.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.belritix.smartmansions.SampleContent;
import com.belritix.smartmansions.data.TMansion;
import com.belritix.smartmansions.data.TMansionRoom;
import com.belritix.smartmansions.data.TMansionSubstop;
import com.belritix.smartmansions.data.TTour;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A plain Application is the test application here, so load() creates and starts the data object
 * itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmartMansionTest {

    /**
     * Every call builds a fresh SmartMansion; SampleContent.waitForData idles the main looper for
     * up to 20 s and fails with an AssertionError if the data never reports it is initialised.
     */
    private SmartMansion load() throws Exception {
        SmartMansion data = new SmartMansion();
        data.onCreate(RuntimeEnvironment.getApplication());
        SampleContent.waitForData(data);
        return data;
    }

    @Test
    public void loadsTheCatalogueIntoMansionsLanguagesAndTours() throws Exception {
        SmartMansion data = load();

        assertEquals(2, data.getMansionArray().size());
        TMansion rosecliff = data.getMansion("rosecliff");
        assertEquals("Rosecliff House", rosecliff.getName());
        assertEquals(List.of("en", "fr"), rosecliff.getTourLanguagesList());
        assertEquals(3, rosecliff.findToursByLanguage("en").size());
        assertEquals(1, data.getMansion("marblehall").getTourLanguageList().size());
        // Counted across both mansions, not per mansion or per language.
        assertEquals(5, data.getApplicationTours().size());

        TTour paid = data.getMansionTour("rosecliff", "RosecliffGardens");
        assertFalse(paid.isLicenceAvailable());
        assertTrue(data.getMansionTour("rosecliff", "RosecliffDemo").isDemoTour());
        // getTourPassword is passed as the varargs array of List.of, so its entries are compared
        // in order as a list.
        assertEquals(List.of("bonjour", "salut"),
                List.of(data.getMansionTour("rosecliff", "RosecliffFrench").getTourPassword()));
        // The content path is the files directory, then the mansion id, then the tour name;
        // SampleContent.installTour writes to this same layout.
        String files = RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath();
        assertEquals(files + "/rosecliff/RosecliffEnglish",
                data.getMansionTour("rosecliff", "RosecliffEnglish").getContentPath());
        // Not downloaded: no rooms.
        assertTrue(data.getMansionTour("marblehall", "MarbleHallTour").getRoomList().isEmpty());
    }

    @Test
    public void aDownloadedTourYieldsItsRoomsSubstopsAndMediaPaths() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File content = new File(app.getFilesDir(), "rosecliff/RosecliffEnglish");
        // The sample goes into the English tour's folder before loading, so that tour is read as
        // downloaded.
        SampleContent.install("mansion", content);
        // Flag 0 opens the copied database read-write. Room 2's audio path becomes a full URL, to
        // check that such a path is kept and not joined to the content folder.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(content + "/tour.sqlite", null, 0);
        db.execSQL("UPDATE rooms SET audiopath = ? WHERE roomnumber = '2'",
                new Object[]{"http://127.0.0.1:8765/room2.mp3"});
        db.close();

        // Loaded only after the database edit is closed, so the edited row is what is read.
        TTour tour = load().getMansionTour("rosecliff", "RosecliffEnglish");

        ArrayList<TMansionRoom> rooms = tour.getRoomList();
        assertEquals(3, rooms.size());
        TMansionRoom hall = rooms.get(0);
        assertEquals("Entrance Hall", hall.getRoomTitle());
        // Relative media paths come back prefixed with the tour's content folder.
        assertEquals(content + "/Floor1/room1.wav", hall.getAudioPath());
        assertEquals(content + "/Floor1/room1.png", hall.getImagePath());
        assertEquals(content + "/Floor1/floor1_plan.png", hall.getMapPath());
        assertEquals(content + "/MarkerImages/marker.png", hall.getRoomMarkerPath());
        assertTrue(hall.getRoomAutoplayFeature());
        // The audio file really exists, so the copied sample holds the media the paths point to.
        assertTrue(new File(hall.getAudioPath()).isFile());

        ArrayList<TMansionSubstop> substops = hall.getSubstops();
        assertEquals(2, substops.size());
        assertEquals("Portrait of the Owner", substops.get(0).getSubstopName());
        assertEquals(content + "/Floor1/1/SubStops/s101.wav", substops.get(0).getAudioPath());
        assertEquals(content + "/Floor1/1/SubStops/s101.png", substops.get(0).getImagePath());

        // The URL set above comes back unchanged.
        assertEquals("http://127.0.0.1:8765/room2.mp3", rooms.get(1).getAudioPath());
        assertTrue(rooms.get(1).getSubstops().isEmpty());
        assertEquals("No", rooms.get(2).getRoomStopAvailableText());
        assertEquals(content + "/Floor2/3/SubStops/s301.wav",
                rooms.get(2).getSubstops().get(0).getAudioPath());
        assertTrue(tour.getCrossPointList().isEmpty());
        assertTrue(tour.isGoogleMapEnabled());
    }
}
