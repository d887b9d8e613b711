/*
 * Builds the app's in-memory tour data at startup from content stored under the app's files
 * directory. onCreate records that directory in the static content path, sets up file logging and
 * starts InitTask, which runs font, instrumentation and asset-utility setup in the background. It
 * then either loads the mansion list from the JSON provider and fills every tour, or, with the
 * ride feature, loads a user and its rides from preferences or the sign-in database and fills each
 * ride. Filling a tour or ride opens its database through MansionsDataProvider and turns each room
 * row (with its substop rows) and each cross point row into model objects whose media paths are
 * built from the tour's content path. isAppInitialized only becomes true in onPostExecute, so
 * callers poll it before reading mansions or the user.
 */
package com.belritix.smartmansions.app;

import android.app.Application;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.belritix.smartmansions.R;
import com.belritix.smartmansions.data.TCrossPoint;
import com.belritix.smartmansions.data.TMansion;
import com.belritix.smartmansions.data.TMansionRoom;
import com.belritix.smartmansions.data.TMansionSubstop;
import com.belritix.smartmansions.data.TTour;
import com.belritix.smartmansions.data.json.MansionAppDataProvider;
import com.belritix.smartmansions.data.json.Mansions;
import com.belritix.smartmansions.data.ride.TRide;
import com.belritix.smartmansions.data.ride.TUser;
import com.belritix.smartmansions.database.MansionsDataProvider;
import com.belritix.smartmansions.database.MansionsDataProviderTable;
import com.belritix.smartmansions.instrumentation.GoogleAnalyticsConfiguration;
import com.belritix.smartmansions.instrumentation.GoogleAnalyticsImplementation;
import com.belritix.smartmansions.instrumentation.InstrumentationManager;
import com.belritix.smartmansions.utils.AssetManagerUtil;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.ShareUtils;
import com.belritix.smartmansions.utils.SharedPreferencesManager;
import com.belritix.smartmansions.utils.typeface.TypefaceManager;
import com.zalnenor.android.database.tour.Tour;
import com.zalnenor.android.database.user.User;
import com.zalnenor.android.ui.tour.selection.model.TourModel;
import com.zalnenor.android.ui.tour.selection.model.UserModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Initialises and holds the application level data.
 */
public class SmartMansion {
    private static String LOG_TAG = SmartMansion.class.getSimpleName();
    /**
     * Database result success return value.
     */
    public static final int RESULT_OK = 0;
    /**
     * Database result error return value.
     */
    protected static final int RESULT_ERROR = -1;

    /**
     * Assigned only on the non-ride branch of InitTask; the ride branch never creates it.
     */
    private MansionAppDataProvider mAppDataProvider;
    private InstrumentationManager mInstrumentationManager;
    /**
     * Filled in the background by InitTask and only on the non-ride branch, so it is null before
     * the task finishes and stays null when the ride feature is on.
     */
    private Mansions mansions;
    /**
     * Created in initMansionData and again at the end of initRideUserData; populateTourData and
     * populateRideData read it to decide whether a tour shows a map, and treat null as no map.
     */
    private AssetManagerUtil utils;

    /**
     * Set by initRideUserData or loadTourDatabase in ride mode, or replaced from outside through
     * setUser.
     */
    private TUser user;

    /**
     * Directory path to mansion assets in "data/data/appPackageName/files" folder.
     */
    protected static String mContentStoragePath;
    /**
     * The application, set in onCreate().
     */
    private Application mApp;

    /**
     * Path seperator.
     */
    public static final String PATH_SEPERATOR = "/";
    private static final String SUBSTOP_SEPERATOR = ",";
    private static final String SUBSTOPS_TEXT = "SubStops";
    /**
     * Image path for marker images.
     */
    public static final String MARKER_IMAGE_PATH = "MarkerImages";

    /**
     * Indicates the data in {@link SmartMansion} is initialized.
     */
    private boolean isAppInitialized;


    /**
     * The onCreate function of {@link SmartMansion}. This will make sure that all the required files
     * are initialized correctly.
     * @param app
     */
    public void onCreate(Application app) {
        mApp = app;
        // Stored statically so getContentStoragePath works for other classes without an instance;
        // it is null until this line runs.
        mContentStoragePath = mApp.getFilesDir().getAbsolutePath();
        // When file debugging is enabled, the log file is opened inside the content storage path
        // at verbose level; otherwise only the log directory is created.
        if (mApp.getResources().getBoolean(R.bool.file_Debug_enable)) {
            FileLog.open(mContentStoragePath
                    + mApp.getResources().getString(R.string.log_file_name)
                    , Log.VERBOSE, 5 * 1000 * 1000, true);
        } else {
            FileLog.createDirectory(mContentStoragePath);
        }
        // The task runs off the main thread, so onCreate returns before any mansion or user data
        // exists.
        new InitTask().execute();
    }

  /**
   * Reads the row the cursor currently points at; the caller owns the cursor and advances and
   * closes it. The same provider is reused here for the substop lookups, so it must still be open.
   * Room media paths are built as mansionPath/floorName/file, e.g. "/files/M1" with floor "Ground"
   * and image "hall.png" gives "/files/M1/Ground/hall.png" before ShareUtils turns it into a URL.
   */
  private TMansionRoom populateRoomData(final Cursor cursorRoom,
                                          final String mansionPath,
                                          final MansionsDataProvider database) {
        TMansionRoom roomData = new TMansionRoom();

        final String roomNumber = getStringByColumnName(cursorRoom,
                "roomnumber");
        roomData.setRoomNumber(roomNumber);
        final String floorName = getStringByColumnName(cursorRoom,
                "floorname");
        roomData.setFloorName(floorName);
        final String floorNumber = getStringByColumnName(cursorRoom,
                "floornumber");
        roomData.setFloorNumber(floorNumber);

        // create path with mansion tour and floor name.
        final String tourPath =
                mansionPath + PATH_SEPERATOR + floorName + PATH_SEPERATOR;

        // Only values not starting with "http" get the tour path in front and are turned into an
        // audio URL; a remote link is kept as it is.
        String audioPath = getStringByColumnName
                (cursorRoom, "audiopath");
        // An empty or null value also takes this branch, so the audio URL then points at the floor
        // folder itself.
        if (TextUtils.isEmpty(audioPath) || !audioPath.startsWith("http")) {
            audioPath = ShareUtils.getAudioUrlFromDirectory(tourPath + audioPath);
        }
        roomData.setAudioPath(audioPath);

        String roomImageUrl = tourPath + getStringByColumnName
                (cursorRoom, "imagepath");
        roomImageUrl = ShareUtils.getImageUrlFromDirectory(roomImageUrl);
        roomData.setImagePath(roomImageUrl);

        String roomMapUrl = tourPath + getStringByColumnName
                (cursorRoom, "map");
        roomMapUrl = ShareUtils.getImageUrlFromDirectory(roomMapUrl);
        roomData.setMapPath(roomMapUrl);
        roomData.setTranscript(getStringByColumnName(cursorRoom,
                "transcript"));

        final String roomNameText = getStringByColumnName(cursorRoom,
                "stopname");
        roomData.setRoomTitle(roomNameText);

        // getStringByColumnName returns "" for a missing column rather than throwing, so the
        // resource fallback below is used only when the read itself throws.
        try {
            final String substopTextString = getStringByColumnName(cursorRoom,
                    "substoptext");
            roomData.setSubstopText(substopTextString);
        } catch (Exception e) {
            roomData.setSubstopText(mApp.getString(R.string.navigation_bar_more_button_text));
        }

        ArrayList<TMansionSubstop> arrayListSubstop = null;
        try {
            roomData.setRoomLattitude(getStringByColumnName(cursorRoom,
                    "lat"));
        } catch (Exception e) {
            roomData.setRoomLattitude(null);
        }
        try {
            roomData.setRoomLongitude(getStringByColumnName(cursorRoom,
                    "lon"));
        } catch (Exception e) {
            roomData.setRoomLongitude(null);
        }

        try {
            // Marker images are resolved from the tour's content root, not from the floor folder
            // used for room media.
            String roomMarkerUrl = mansionPath + PATH_SEPERATOR
                    + getStringByColumnName(cursorRoom,
                    "markerImgPath");
            roomMarkerUrl = ShareUtils.getImageUrlFromDirectory(roomMarkerUrl);
            roomData.setRoomMarkerPath(roomMarkerUrl);
        } catch (Exception e) {
            roomData.setRoomMarkerPath(null);
        }
        try {
            roomData.setRoomMarkerRadius(getStringByColumnName(cursorRoom,
                    "radius"));
        } catch (Exception e) {
            roomData.setRoomMarkerRadius(null);
        }
        try {
            roomData.setRoomAutoplayFeature(getStringByColumnName(cursorRoom,
                    "isAutoPlaying"));
        } catch (Exception e) {
            roomData.setRoomAutoplayFeature(null);
        }
        try {
            roomData.setRoomStopAvailableText(getStringByColumnName(cursorRoom,
                    "available"));
        } catch (Exception e) {
            // "Yes" is used only when reading the column throws; a missing column gives an empty
            // string instead.
            roomData.setRoomStopAvailableText("Yes");
        }
        try {
             roomData.setMultiPlay(getStringByColumnName(cursorRoom,
                        "multiplay"));
        } catch (Exception e) {
            FileLog.d(LOG_TAG, "Multiplay audio column missing in database");
            roomData.setMultiPlay("");
        }
        try {
            // A missing column gives "" and a SQL NULL gives null; both make parseInt throw, so
            // the set value falls back to 0. For example "2" gives 2, while "" gives 0.
            roomData.setSetValue(Integer.parseInt(getStringByColumnName(cursorRoom,
                "Set")));
        }
        catch (Exception e)
        {
             roomData.setSetValue(0);
        }
        // A null here means the column exists but holds SQL NULL; a missing column gives "", which
        // is not null and therefore leads to one query for stopnumber "".
        final String substopsText = getStringByColumnName(cursorRoom,
                "substops");

        if (substopsText != null) {
            arrayListSubstop = new ArrayList<TMansionSubstop>();
            // The list is split on commas without trimming, so "3,5" runs two queries for "3" and
            // "5", whereas "3, 5" would query " 5".
            final String[] substopNumbers = substopsText.split(SUBSTOP_SEPERATOR);

            for (int indexSubstop = 0; indexSubstop < substopNumbers.length; indexSubstop++) {
                final Cursor cursorSubstop = database.query(
                        MansionsDataProviderTable.MansionSubstopData.CONTENT_URI, null,
                        "stopnumber=?",
                        new String[]{substopNumbers[indexSubstop]}, null);

                if (cursorSubstop != null) {
                    // Several substop rows sharing a stop number are all added, in the order the
                    // query returns them.
                    while (cursorSubstop.moveToNext()) {
                        arrayListSubstop.add(populateSubstopData(cursorSubstop,
                                tourPath, roomNumber));
                    }
                    cursorSubstop.close();
                }
            }
        }
        // Stays null when the substops column is SQL NULL, so consumers must handle a null substop
        // list.
        roomData.setSubstops(arrayListSubstop);
        FileLog.d(LOG_TAG, "Room Details :\n" + roomData.toString());
        return roomData;
    }

    /**
     * All cross point values, including the set numbers, are kept as strings exactly as stored;
     * nothing is parsed here.
     */
    private TCrossPoint populateCrossPointData(final Cursor cursorCrossPoint, final String mansionPath) {
        TCrossPoint crossPointData = new TCrossPoint();

        final String latitude = getStringByColumnName(cursorCrossPoint,
                "lat");
        crossPointData.setLattitude(latitude);

        final String longitude = getStringByColumnName(cursorCrossPoint,
                "lon");
        crossPointData.setLongitude(longitude);


        // As with room markers, the image is looked up relative to the tour's content root.
        String crossPointMarkerUrl = mansionPath + PATH_SEPERATOR
                + getStringByColumnName(cursorCrossPoint,
                "markerImgPath");
        crossPointMarkerUrl = ShareUtils.getImageUrlFromDirectory(crossPointMarkerUrl);
        crossPointData.setMarkerPath(crossPointMarkerUrl);

        final String radius = getStringByColumnName(cursorCrossPoint,
                "radius");
        crossPointData.setMarkerRadius(radius);

        final String fromSet = getStringByColumnName(cursorCrossPoint,
            "FromSet");
        crossPointData.setFromSet(fromSet);

        final String toSet = getStringByColumnName(cursorCrossPoint,
            "ToSet");
        crossPointData.setToSet(toSet);

        return crossPointData;
    }

    /**
     * Substop media lives under tourPath/roomNumber/SubStops/, e.g. "/files/M1/Ground/" with room
     * "4" gives "/files/M1/Ground/4/SubStops/". Unlike room audio there is no "http" check, so the
     * audio value is always prefixed with this path.
     */
    private TMansionSubstop populateSubstopData(final Cursor cursorSubstop,
                                                  final String tourPath,
                                                  final String roomNumber) {
        TMansionSubstop substopData = new TMansionSubstop();

        final String substopPath = tourPath + roomNumber + PATH_SEPERATOR
                + SUBSTOPS_TEXT + PATH_SEPERATOR;

        String audioPath = substopPath + getStringByColumnName(cursorSubstop,
                "audiopath");
        audioPath = ShareUtils.getAudioUrlFromDirectory(audioPath);
        substopData.setAudioPath(audioPath);

        String imageUrl = substopPath + getStringByColumnName(cursorSubstop,
                "imagepath");
        imageUrl = ShareUtils.getImageUrlFromDirectory(imageUrl);
        substopData.setImagePath(imageUrl);

        substopData.setSubstopName(getStringByColumnName(cursorSubstop,
                "stopname"));
        substopData.setRoomStop(getStringByColumnName(cursorSubstop,
                "mainstop"));
        substopData.setTranscript(getStringByColumnName(cursorSubstop,
                "transcript"));
        substopData.setSubstopNumber(getStringByColumnName(cursorSubstop,
                "stopnumber"));
        substopData.setMainstopText(getStringByColumnName(cursorSubstop,
                "mainstoptext"));
        return substopData;
    }

    /**
     * Creates the asset manager utility and points it at the content storage path.
     */
    private void initMansionData() {
        // Must run before any tour is populated, because populateTourData uses utils to check for
        // the marker image folder.
        FileLog.d(LOG_TAG, "initMansionData :");
        utils = new AssetManagerUtil(mApp.getApplicationContext());
        utils.setContentStoragePath(mContentStoragePath);
    }

    /**
     * Rebuilds room and cross point lists from the databases on every call. It is called from
     * InitTask, from loadTourDatabase and again after the startup service reports a successful
     * copy, so repeated calls replace the earlier lists.
     */
    public void updateMansionData() {
        if (mApp.getResources().getBoolean(R.bool.enable_ride_feature)) {
            updateUserData();
        } else {
            // Load specific mansion data for tour.
            Collection<TMansion> arrayListMansion = mansions.getMansionMap().values();
            for (TMansion tMansion : arrayListMansion) {
                populateMansionData(tMansion);
            }
        }
    }

    /**
     * Loads data into {@link TMansion} data model.
     * @param mansion to which the tour data belongs to.
     */
    private void populateMansionData(TMansion mansion) {
        FileLog.d(LOG_TAG, "populateMansionData for :" + mansion.getName() + " from database file");
        // A mansion without a tour map gets an empty collection, so it is simply skipped.
        Collection<TTour> arrListTour = mansion.getTourMap() != null
                ? mansion.getTourMap().values() : new ArrayList<TTour>();
        for (TTour tTour : arrListTour) {
            populateTourData(tTour);
        }
    }

   /**
    * Loads the Tour data into {@link TTour} data model.
    * @param tour which needs to be populated with room data.
    */
    private void populateTourData(TTour tour) {
        // One provider per tour, opened from the tour's content path and database name and closed
        // once both room and cross point cursors have been read.
        final ArrayList<TMansionRoom> arrListMansionRoomData = new ArrayList<TMansionRoom>();
        final ArrayList<TCrossPoint> arrayListCrossPointsData = new ArrayList<>();
        final MansionsDataProvider tourData = new MansionsDataProvider(mApp,
                tour.getContentPath(),
                tour.getDatabaseName());
        // Rooms are read in ascending "sequence" order, which becomes the order of the tour's room
        // list.
        final Cursor cursorMansionRoom = tourData.query(MansionsDataProviderTable
                .MansionRoomData.CONTENT_URI, null, null, null,
                "sequence ASC");

        while (cursorMansionRoom != null && cursorMansionRoom.moveToNext()) {
            arrListMansionRoomData.add(populateRoomData(cursorMansionRoom,
                    tour.getContentPath(), tourData));
        }
        tour.resetOngoingSetValue();
        tour.setRoomList(arrListMansionRoomData);
		
        // For a content path "/files/M1" this checks "/files/M1/MarkerImages"; the map is enabled
        // only when that folder exists.
        String markerImagesPath = tour.getContentPath();
        markerImagesPath = markerImagesPath.concat(PATH_SEPERATOR);
        markerImagesPath = markerImagesPath.concat(MARKER_IMAGE_PATH);

        // If asset manager is not initialised, it will crash with a NPE. Handle with an if check.
        tour.setGoogleMapEnabled(utils != null ? utils.exists(markerImagesPath) : false);

        // An empty sort order leaves cross points in the order the provider returns them.
        final Cursor cursorCrossPoint = tourData.query(MansionsDataProviderTable
                .CrossPointsData.CONTENT_URI, null, null, null,
                "");

        while (cursorCrossPoint != null && cursorCrossPoint.moveToNext()) {
            arrayListCrossPointsData.add(populateCrossPointData(cursorCrossPoint,
                    tour.getContentPath()));
        }
        tour.setCrossPointList(arrayListCrossPointsData);

        tourData.closeDatabase();
        if (cursorMansionRoom != null) {
            cursorMansionRoom.close();
        }

        if (cursorCrossPoint != null) {
            cursorCrossPoint.close();
        }
    }

    /**
     * gets the directory path of mansion contents stored on android device.
     * @return complete mansion content storage path
     */
    public static String getContentStoragePath() {
        // Static, so it is null until onCreate has run for some instance.
        return mContentStoragePath;
    }

    /**
     * Gets a mansion by id.
     * @param mansionId mansion to look for.
     * @return Mansion data if exists; null otherwise.
     */
    public TMansion getMansion(String mansionId) {
        FileLog.d(LOG_TAG, "getMansion for id :" + mansionId);
        // Depends on mansions having been loaded by the background task.
        return mansions.find(mansionId);
    }

    /**
     * Gets a default mansion data.
     * @return one mansion, if exists; null otherwise.
     */
    public TMansion getDefaultMansion() {
        // Returns whichever mansion the map's key set yields first, so which mansion counts as
        // default depends on the map's iteration order.
        Set<String> keys = mansions.getMansionMap().keySet();
        if (!keys.isEmpty()) {
            String[] keyArray = new String[keys.size()];
            keys.toArray(keyArray);
            return mansions.getMansionMap().get(keyArray[0]);
        }
        return null;
    }

    /**
     * This will return all the mansions available.
     * @return All the mansions as an array.
     */
    public ArrayList<TMansion> getMansionArray() {
        FileLog.d(LOG_TAG, "getMansion Array");
        // A new list on each call: adding or removing items does not touch the map, but the
        // mansion objects themselves are shared.
        ArrayList<TMansion> mansionArray = new ArrayList<TMansion>();
        for (TMansion mansion: mansions.getMansionMap().values()) {
            mansionArray.add(mansion);
        }
        return mansionArray;
    }

    /**
     * This will return all the tours available under each mansion tour.
     * @return All the mansion tours.
     */
    public ArrayList<TTour> getApplicationTours() {
        FileLog.d(LOG_TAG, "getApplicationTours");
        ArrayList<TTour> mansionTours = new ArrayList<TTour>();
        for (TMansion mansion: mansions.getMansionMap().values()) {
            // Mansions with no tour list contribute nothing, so the result can be empty even when
            // mansions exist.
            if (mansion.getTourList() != null) {
                mansionTours.addAll(mansion.getTourList());
            }
        }
        return mansionTours;
    }

    /**
     * Gets a perticular tour under the mansion.
     * @param mansionId the mansion under which tour belongs to.
     * @param tourName the tour to get.
     * @return The tour data; if mansion id or tourname is invalid, null is returned.
     */
    public TTour getMansionTour(String mansionId, String tourName) {
        FileLog.d(LOG_TAG, "getMansionTour "+mansionId +" tourName " + tourName);
        // A plain map lookup by key, unlike getMansion, which goes through Mansions.find.
        TMansion mansion = mansions.getMansionMap().get(mansionId);
        if (mansion != null) {
            return mansion.getTourByName(tourName);
        }
        return null;
    }

    /**
     * @return the loaded mansions
     */
    public Mansions getMansions() {
        return mansions;
    }

    /**
     * Indicates the success/failure to initialise {@link SmartMansion}.
     * @return true if {@link SmartMansion} is initialised with all the data.
     */
    public boolean isAppInitialized() {
        // False from onPreExecute until onPostExecute and also before the task starts, since the
        // field defaults to false.
        return isAppInitialized;
    }

    /**
     * Initialise the instrumentation manager
     */
    private void initInstrumentation() {
        // The manager is created even when no tracker key is set, so it is non-null once
        // background init has run; it is only configured and initialised with Google Analytics
        // when the key is present.
        mInstrumentationManager = new InstrumentationManager(mApp);
        String trackerKey = mApp.getResources().getString(R.string.google_analytics_tracker_id);

        if (!TextUtils.isEmpty(trackerKey)) {
            GoogleAnalyticsImplementation gaImplementation = new GoogleAnalyticsImplementation();
            mInstrumentationManager.configure(gaImplementation);

            GoogleAnalyticsConfiguration conf =
                    new GoogleAnalyticsConfiguration(mApp, trackerKey);
            mInstrumentationManager.initialise(conf, mApp);
        } else {
            Log.d(LOG_TAG, "tracker key is not set");
        }
    }

    /**
     * @return the instrumentation manager
     */
    public InstrumentationManager getInstrumentationManager() {
        return mInstrumentationManager;
    }

    /**
     * Gets the value from cursor by using column name.
     * @param cursor
     * @param columnName
     * @return data String
     */
    private String getStringByColumnName(final Cursor cursor, final String columnName) {
        // Returns "" for a null cursor, an empty column name or a missing column, but may return
        // null when the column exists and holds SQL NULL. populateRoomData relies on this
        // difference for the substops column.
        String returnString = "";
        int columnPosition = -1;
        if (cursor != null) {
            if (!TextUtils.isEmpty(columnName)) {
                columnPosition = cursor.getColumnIndex(columnName);
                if (columnPosition != -1) {
                    returnString = cursor.getString(columnPosition);
                }
            }
        }
        return returnString;
    }

    /**
     * Sets the current user.
     * @param currentUser
     */
    public void setUser(TUser currentUser) {
        // Replacing the user does not refill ride data by itself;
        // SmartMansionApplication.setCurrentUser calls updateUserData right after.
        user = currentUser;

    }

    public TUser getUser() {
        FileLog.d(LOG_TAG, "getUser called");
        return user;
    }

    /**
     * Load User and Tour data from both the preferences and database, as per configuration.
     */
    private void initRideUserData() {
        FileLog.d(LOG_TAG, "initRideUserData :");
        // With authentication enabled the user and rides come from the sign-in database; otherwise
        // they are rebuilt from the JSON saved in preferences.
        if (mApp.getResources().getBoolean(R.bool.enable_aws_authentication)) {
            loadTourDatabase();
        } else {
            try {
                String json = loadTourDataFromPrefs();
                // No saved JSON leaves a blank user whose rides are not populated.
                if (TextUtils.isEmpty(json)) {
                    user = new TUser();
                } else {
                    JSONObject jsonObject = new JSONObject(loadTourDataFromPrefs());
                    user = new TUser(jsonObject);
                    updateUserData();
                }
            } catch (JSONException e) {
                FileLog.d(LOG_TAG, "JSON Exception while loading tour data json");
            }
        }
        // Recreated after the rides are filled, so the map checks during updateUserData use the
        // instance made in initMansionData.
        utils = new AssetManagerUtil(mApp.getApplicationContext());
        utils.setContentStoragePath(mContentStoragePath);

    }

    /**
     * To load the tour data json string saved in prefs.
     */
    private String loadTourDataFromPrefs() {
        FileLog.d(LOG_TAG, "load tour data saved in preferences ");
        SharedPreferencesManager prefs =
                new SharedPreferencesManager(mApp, "smartmantionsprefsfile");

        // Returns null when nothing has been saved under "tour_data", which the caller treats as
        // empty.
        return prefs.getString("tour_data", null);
    }

    /**
     * Update user data for each tour available for him.
     */
    public void updateUserData() {
        // Requires a non-null user, since its passcode is read for the log before the tour map is
        // checked.
        FileLog.d(LOG_TAG, "updateUserData for :" + user.getPasscode() + " from database file");
        Collection<TRide> arrListRide =
                user.getTourMap() != null ? user.getTourMap().values() : null;
        if (arrListRide == null) {
            return;
        }

        for (TRide tRide : arrListRide) {
            populateRideData(tRide);
        }
    }

    /**
     * Fills a ride the same way populateTourData fills a tour: rooms by ascending sequence, then
     * cross points, then the marker folder check, then the provider and cursors are closed.
     */
    private void populateRideData(TRide tRide) {
        final ArrayList<TMansionRoom> arrListMansionRoomData = new ArrayList<TMansionRoom>();
        final ArrayList<TCrossPoint> arrayListCrossPointsData = new ArrayList<>();
        final MansionsDataProvider tourData = new MansionsDataProvider(mApp,
                tRide.getContentPath(),
                tRide.getDatabaseName());
        final Cursor cursorMansionRoom = tourData.query(MansionsDataProviderTable
                .MansionRoomData.CONTENT_URI, null, null, null,
                "sequence ASC");

        while (cursorMansionRoom != null && cursorMansionRoom.moveToNext()) {
            arrListMansionRoomData.add(populateRoomData(cursorMansionRoom,
                    tRide.getContentPath(), tourData));
        }
        tRide.setRoomList(arrListMansionRoomData);
        tRide.resetOngoingSetValue();

        final Cursor cursorCrossPoint = tourData.query(MansionsDataProviderTable
                .CrossPointsData.CONTENT_URI, null, null, null,
                "");

        while (cursorCrossPoint != null && cursorCrossPoint.moveToNext()) {
            arrayListCrossPointsData.add(populateCrossPointData(cursorCrossPoint,
                    tRide.getContentPath()));
        }
        tRide.setCrossPointList(arrayListCrossPointsData);

        String markerImagesPath = tRide.getContentPath();
        markerImagesPath = markerImagesPath.concat(PATH_SEPERATOR);
        markerImagesPath = markerImagesPath.concat(MARKER_IMAGE_PATH);
        tRide.setGoogleMapEnabled(utils != null ? utils.exists(markerImagesPath) : false);
        tourData.closeDatabase();
        if (cursorMansionRoom != null) {
            cursorMansionRoom.close();
        }
        if (cursorCrossPoint != null) {
            cursorCrossPoint.close();
        }
    }

    /**
     * Load User data saved into database on sign in.
     */
    private void loadTourDatabase() {

    // Only the first stored user is used; further users in the list are ignored.
    UserModel userModel = new UserModel(mApp);
    List<User> arWebUsers = userModel.getUsers();
    // Keeps an existing user and overwrites its fields instead of replacing it.
    if (user == null) {
      user = new TUser();
    }

    if (arWebUsers != null && arWebUsers.size() != 0) {
      User currentUser = arWebUsers.get(0);
      user.setUserName(currentUser.getUserName());
      user.setPassCode(currentUser.getUserPassword());
      user.setHotelPDFUrl(currentUser.getUserPdfLink());
      user.setTourDistance(currentUser.getUserTourDistance());
    } else {
      FileLog.d(LOG_TAG, "user not present in database");
    }
    TourModel tourModel = new TourModel(mApp);
    List<Tour> tours = tourModel.getTours();
    if (tours != null) {
      // Each ride starts with just its name, link and expiry date; rooms and cross points are
      // added later by updateMansionData.
      List<TRide> arListRides = new ArrayList<>(tours.size());
      for (Tour tour : tours) {
        FileLog.d(LOG_TAG, "Tour Details : " + tour);
        TRide tRide = new TRide(tour.getTourName(), tour.getTourLink());
        tRide.setExpiryDate(tour.getTourExpiryDate());
        arListRides.add(tRide);
      }
      user.setTourMap(arListRides);
      // This method runs only on the ride branch, so updateMansionData here goes to updateUserData
      // and populates every ride just set.
      updateMansionData();
    } else {
      FileLog.d(LOG_TAG, "Tour Details are null");
    }
  }

    /**
     * Initialises the application data in the background.
     */
    public class InitTask extends AsyncTask {

        /**
         * onPreExecute runs on the main thread before the background work, so the flag reads false
         * while loading.
         */
        @Override
        protected void onPreExecute() {
            isAppInitialized = false;
        }
        @Override
        protected Object doInBackground(Object[] params) {

            // Instrumentation and the asset utility are set up before any data is loaded, because
            // populating tours reads utils to decide map support.
            TypefaceManager.initialize(mApp, R.xml.fonts);
            initInstrumentation();
            initMansionData();
            if (mApp.getResources().getBoolean(R.bool.enable_ride_feature)) {
                initRideUserData();
            } else {
                mAppDataProvider = new MansionAppDataProvider(mApp);
                mansions = mAppDataProvider.loadMansions();
                // If the mansion list fails to load, no tours are populated, but the task still
                // completes.
                if (mansions != null) {
                    updateMansionData();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object object) {
            // Set whether or not any data loaded, so it only signals that the background work has
            // finished.
            isAppInitialized = true;
        }
    }
}
