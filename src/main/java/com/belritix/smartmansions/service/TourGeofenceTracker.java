/*
 * Turns fused location fixes into tour events for a single shared tracker. init stores the
 * activity, the rooms and the cross points, then builds the location client and request and checks
 * the device settings; a successful check, or a later onStart, registers this object for updates.
 * Each fix in onLocationResult goes to the newest listener, is tested against the nearest room and
 * nearest cross point when the geofencing resource flag is on, and is matched against the step
 * polylines to report the step that follows. Room and cross-point check-ins share timestamp and
 * index fields so one place is not reported twice in a row, and a cross-point check-in clears the
 * room state. onDestroy stops updates and drops the lists and listeners.
 */
package com.belritix.smartmansions.service;

import android.Manifest;
import android.app.Activity;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.belritix.smartmansions.R;
import com.belritix.smartmansions.data.TCrossPoint;
import com.belritix.smartmansions.data.TMansionRoom;
import com.belritix.smartmansions.maputils.SphericalUtil;
import com.belritix.smartmansions.utils.FileLog;
import com.akexorcist.googledirection.model.Step;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.maps.android.PolyUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The instance is itself the LocationCallback passed to requestLocationUpdates and
 * removeLocationUpdates, so removal matches the registration made in startLocationUpdates.
 */
public class TourGeofenceTracker extends LocationCallback {

    public static final String TAG = "TourGeofenceTracker -";
    /**
     * Created lazily by getInstance and kept, with all its state, until onDestroyInstance clears
     * the reference.
     */
    private static TourGeofenceTracker INSTANCE;
    public static final int POLYLINE_NEAREST_POINT_DEVIATION_DISTANCE = 80;
    /**
     * Tolerance in metres for PolyUtil.isLocationOnPath, so a fix within 10 m of a step's polyline
     * counts as being on that step.
     */
    private static final int TOLERANCE_TO_STEP_POLYLINE = 10;
    /**
     * Request code handed to startResolutionForResult; the settings dialog's result is delivered
     * to the activity with this code.
     */
    private static final int REQUEST_CHECK_SETTINGS = 1;
    protected Activity mContext;
    private FusedLocationProviderClient mFusedLocationClient;
    protected LocationRequest mLocationRequest;
    private ArrayList<TMansionRoom> mStopsToMonitor = null;
    private ArrayList<TCrossPoint> mCrossPointsToMonitor = null;
    private List<Step> stepsToMonitor = null;
    private ArrayList<GeofenceTrackerListener> listeners = null;
    /**
     * -1 means no room check-in yet; with -1 the elapsed time in checkInArea is far above the 1000
     * ms gap, so the first check-in is never delayed.
     */
    private long mLastCheckIn = -1;
    private long mLastCrossPointCheckIn = -1;
    /**
     * Index of the last room reported; -1 also stands for a room not found in mStopsToMonitor.
     */
    private int mLastMarkerPosition = -1;
    private int mLastCrossPointMarkerPosition = -1;
    /**
     * Guards against registering the callback twice; set only after requestLocationUpdates is
     * actually called.
     */
    private boolean mRequestingLocationUpdates = false;
    /**
     * Ask for a fix about every second, but accept them as often as every 500 ms.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 1000;
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 500;
    /**
     * Filled asynchronously by the getLastLocation success listener in getLastKnownLocation, while
     * mCurrentLocation holds the latest delivered fix.
     */
    private Location mLastLocation;
    private Location mCurrentLocation;


    private Step ongoingStep = null;



    private static final long CHECK_IN_INTERVAL_IN_MILLISECONDS = 200;


    private TourGeofenceTracker() {
    }

    /**
     * Returns the same object on every call until onDestroyInstance; the fields set by an earlier
     * init stay in place.
     */
    public static TourGeofenceTracker getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new TourGeofenceTracker();
        }
        return INSTANCE;
    }

    /**
     * Only drops the reference; it neither stops updates nor clears lists, so onDestroy has to run
     * first for that.
     */
    public static void onDestroyInstance() {
        INSTANCE = null;
    }

    /**
     * Must run before any other call, since onCreate needs mContext. The listener list is replaced
     * with a new empty one, so listeners added earlier are lost and addListener does nothing
     * before init.
     */
    public void init(Activity context, ArrayList<TMansionRoom> roomsToMonitor, ArrayList<TCrossPoint> crossPointsToMonitor) {
        this.mContext = context;
        this.mStopsToMonitor = roomsToMonitor;
        this.mCrossPointsToMonitor = crossPointsToMonitor;
        listeners = new ArrayList<>();
        onCreate();
    }

    /**
     * Ignored while listeners is null (before init or after onDestroy). Duplicates are allowed,
     * and only the most recently added listener receives events.
     */
    public void addListener(GeofenceTrackerListener listener) {
        if (listeners != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(GeofenceTrackerListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * The order matters: the settings check reads mLocationRequest, and its success handler starts
     * updates through mFusedLocationClient, so both must already exist.
     */
    public void onCreate() {
        buildFusedLocationProvider();
        createLocationRequest();
        buildLocationSettingsRequest();
    }

    /**
     * If permission was missing earlier, the flag is still false, so calling this again retries
     * registration.
     */
    public void onStart() {
        if (!mRequestingLocationUpdates) {
            startLocationUpdates();
        }
    }

    /**
     * stepsToMonitor, ongoingStep and mContext are kept; after this, addListener is ignored until
     * init runs again.
     */
    public void onDestroy() {
        if (mFusedLocationClient != null) {
            stopLocationUpdates();
        }
        if (mStopsToMonitor != null) {
            mStopsToMonitor = null;
        }
        if (mCrossPointsToMonitor != null) {
            mCrossPointsToMonitor = null;
        }
        if (listeners != null) {
            listeners.clear();
            listeners = null;
        }
    }

    private synchronized void buildFusedLocationProvider() {
        FileLog.d(TAG,"Building FusedLocationProvider");
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(mContext);
    }

    /**
     * One-second interval, 500 ms fastest interval, high-accuracy priority.
     */
    private void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    private void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        checkLocationSettings(builder);
    }

    /**
     * The success and failure listeners are scoped to the activity. On success, updates start
     * unless already running; on RESOLUTION_REQUIRED the system dialog is shown, but nothing here
     * reacts to its outcome, so updates then begin only through a later onStart.
     */
    private void checkLocationSettings(LocationSettingsRequest.Builder builder) {
        SettingsClient client = LocationServices.getSettingsClient(mContext);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
        task.addOnSuccessListener(mContext, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                FileLog.d(TAG,"All location settings are satisfied." + locationSettingsResponse);
                if (!mRequestingLocationUpdates) {
                    startLocationUpdates();
                }
            }
        });
        task.addOnFailureListener(mContext, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Exceptions that are not ResolvableApiException, and other status codes, are
                // dropped without logging.
                if (e instanceof ResolvableApiException) {
                    int statusCode = ((ResolvableApiException) e).getStatusCode();
                    switch (statusCode) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            FileLog.d(TAG,"Location settings are not satisfied. Show the user a dialog to"
                                    + " upgrade location settings ");
                            try {
                                ResolvableApiException rae = (ResolvableApiException) e;
                                rae.startResolutionForResult(mContext, REQUEST_CHECK_SETTINGS);
                            } catch (IntentSender.SendIntentException sie) {
                                FileLog.d(TAG,"PendingIntent unable to execute request." + e.getLocalizedMessage());
                            } catch (ClassCastException cce) {
                                FileLog.d(TAG,"PendingIntent unable to execute request." + e.getLocalizedMessage());
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            String errorMessage = "Location settings are inadequate, and cannot be fixed here."
                                    + " Dialog not created.";
                            FileLog.d(TAG,errorMessage);
                            break;
                    }
                }
            }
        });
    }


    /**
     * Clearing the flag lets a later onStart register again.
     */
    private void stopLocationUpdates() {
        FileLog.d(TAG,"stopLocationUpdates");
        mFusedLocationClient.removeLocationUpdates(this);
        mRequestingLocationUpdates = false;
    }

    /**
     * Reports a room when the fix is inside its marker radius. The room is looked up by equals to
     * get its index; coordinates and radius are parsed from strings on every call, so a
     * non-numeric value throws NumberFormatException out of onLocationResult.
     */
    private void checkInArea(LatLng currentLoc, TMansionRoom room) {
        int index = -1;
        if (mStopsToMonitor != null
                && mStopsToMonitor.contains(room)) {
            index = mStopsToMonitor.indexOf(room);
            room = mStopsToMonitor.get(index);
        }
        double distance = SphericalUtil.computeDistanceBetween(currentLoc, new LatLng(
                Double.parseDouble(room.getRoomLattitude()), Double.parseDouble(room.getRoomLongitude())));

        // Both conditions must hold: at least 1000 ms since the last room check-in and a different
        // room. Example: after room 2 is reported, further fixes at room 2 never fire again until
        // a cross point resets mLastMarkerPosition, while room 3 fires once a second has passed.
        boolean canCheckIn = (System.currentTimeMillis() - mLastCheckIn >= 1000)
                && mLastMarkerPosition != index;

        if ((distance < Double.parseDouble(room.getRoomMarkerRadius())) && canCheckIn) {
            FileLog.d(TAG, "Inside check in area");
            // The check-in is recorded only when a listener exists, so an arrival with no listener
            // is reported as soon as one is added.
            if (listeners != null && !listeners.isEmpty()) {
                mLastCheckIn = System.currentTimeMillis();
                mLastMarkerPosition = index;
                listeners.get(listeners.size() - 1).onGeofenceReached(index);
            }
        }
    }

    /**
     * Same test as checkInArea but with separate cross-point timestamp and index, so a room and a
     * cross point do not block each other.
     */
    private void checkInAreaForCrosspoint(LatLng currentLoc,  TCrossPoint point) {
        FileLog.d(TAG, "checkInAreaForCrosspoint called");
        int index = -1;
        if (mCrossPointsToMonitor != null
                && mCrossPointsToMonitor.contains(point)) {
            index = mCrossPointsToMonitor.indexOf(point);
            point = mCrossPointsToMonitor.get(index);
        }
        double distance = SphericalUtil.computeDistanceBetween(currentLoc, new LatLng(
                Double.parseDouble(point.getLattitude()), Double.parseDouble(point.getLongitude())));

        boolean canCheckIn = (System.currentTimeMillis() - mLastCrossPointCheckIn >= 1000)
                && mLastCrossPointMarkerPosition != index;

        if ((distance < Double.parseDouble(point.getMarkerRadius())) && canCheckIn) {
            FileLog.d(TAG, "Inside check in area for cross point");
            if (listeners != null && !listeners.isEmpty()) {
                mLastCrossPointCheckIn = System.currentTimeMillis();
                // Reset the stop check-in state so the next stop can be reached again
                mLastCheckIn = -1;
                mLastMarkerPosition = -1;
                // Stops this same cross point from firing again until a different one is reached.
                mLastCrossPointMarkerPosition = index;
                listeners.get(listeners.size() - 1).onCrossPointReached(index);
            }
        }
    }


    /**
     * Linear scan by spherical distance in metres; 1E38 starts above any real distance, ties keep
     * the earlier room, and an empty list gives null.
     */
    private TMansionRoom getNearestRoom(LatLng currentLoc) {
        if (mStopsToMonitor == null) {
            return null;
        }
        double shortestDistance = 1E38;
        TMansionRoom matchingRoom = null;
        for (TMansionRoom room : mStopsToMonitor) {
            double distance = SphericalUtil.computeDistanceBetween(currentLoc, new LatLng(
                    Double.parseDouble(room.getRoomLattitude()), Double.parseDouble(room.getRoomLongitude())));
            if (distance < shortestDistance) {
                shortestDistance = distance;
                matchingRoom = room;
            }
        }
        return matchingRoom;
    }

    /**
     * Same nearest-match scan as getNearestRoom, over the cross points.
     */
    private TCrossPoint getNearestCrossPoint(LatLng currentLoc) {
        if (mCrossPointsToMonitor == null) {
            return null;
        }
        double shortestDistance = 1E38;
        TCrossPoint matchingPoint = null;
        for (TCrossPoint crossPoint : mCrossPointsToMonitor) {
            double distance = SphericalUtil.computeDistanceBetween(currentLoc, new LatLng(
                    Double.parseDouble(crossPoint.getLattitude()), Double.parseDouble(crossPoint.getLongitude())));
            if (distance < shortestDistance) {
                shortestDistance = distance;
                matchingPoint = crossPoint;
            }
        }
        return matchingPoint;
    }

    /**
     * Without fine-location permission the flag stays false and nothing is registered. The null
     * Looper argument makes the fused provider deliver callbacks on the calling thread's looper.
     */
    private void startLocationUpdates() {
        FileLog.d(TAG,"startLocationUpdates called");
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            mRequestingLocationUpdates = false;
            FileLog.d(TAG,"Location permission not granted not starting location updates");
            return;
        }
        if (mFusedLocationClient != null
                && mLocationRequest != null) {
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, this, null);
            mRequestingLocationUpdates = true;
        } else {
            FileLog.d(TAG,"mFusedLocationClient or mLocationRequest null not starting location updates");
        }
    }

    /**
     * Tries the latest delivered fix, then the cached last location, then the provider's
     * last-location Task. A SecurityException from the provider yields null.
     */
    public Location getLastKnownLocation() {
        FileLog.d(TAG,"getLastKnownLocation called");
        if (mCurrentLocation != null) {
            return mCurrentLocation;
        }
        if (mLastLocation!= null) {
            return mLastLocation;
        }
        try {
            if (mFusedLocationClient!= null) {
                Task<Location> locationTask = mFusedLocationClient.getLastLocation();
                // The cached Task result is used only if it has already succeeded; otherwise a
                // fetch is started and the current, possibly null, value is returned, and later
                // calls get the fetched value.
                if (locationTask != null
                        && locationTask.isSuccessful()) {
                    FileLog.d(TAG,"getLastKnownLocation called locationTask is not null return task result");
                    return locationTask.getResult();
                } else {
                    FileLog.d(TAG,"getLastKnownLocation called locationTask is null or complete returning null");
                    mFusedLocationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            FileLog.d(TAG,"getLastKnownLocation onSuccess called");
                            mLastLocation = location;
                        }
                    });
                    return mLastLocation;
                }
            } else {
                FileLog.d(TAG,"getLastKnownLocation called mFusedLocationClient is null returning null");
                return null;
            }
        } catch (SecurityException e) {
            FileLog.d(TAG,"SecurityException while getLastKnownLocation call");
            return null;
        }
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        if (locationResult == null) {
            return;
        }
        List<Location> locationList = locationResult.getLocations();
        if (!locationList.isEmpty()) {
            mCurrentLocation = locationList.get(0);
            LatLng currentLoc = new LatLng(
                    mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
            // The listener sees the new location before the geofence and step checks run.
            if (listeners != null && !listeners.isEmpty()) {
                listeners.get(listeners.size() - 1).onLocationChanged(mCurrentLocation);
            }
            // The resource flag gates only the room and cross-point checks; step matching below
            // always runs.
            if (mContext.getResources().getBoolean(R.bool.enable_stop_geo_fencing)) {
                TMansionRoom room = getNearestRoom(currentLoc);
                if (room != null) {
                    checkInArea(currentLoc, room);
                }

                TCrossPoint point = getNearestCrossPoint(currentLoc);
                if (point != null) {
                    checkInAreaForCrosspoint(currentLoc, point);
                }

            }

            // onStepStarted fires on every fix that lies on a step polyline, not only when the
            // step changes, and it reports the step after the matched one.
            Step nearestStep = getNearestStepStartLocation(currentLoc);

            if (nearestStep != null) {

                this.ongoingStep = getNextStep(nearestStep);
                if (listeners != null && !listeners.isEmpty() && this.ongoingStep!= null) {
                    listeners.get(listeners.size() - 1).onStepStarted(this.ongoingStep);
                }
            }
        }
    }

    private String lastStepTitle_Debug;

    /**
     * Returns the first step in list order whose polyline lies within 10 m of the fix, so when
     * polylines overlap the earlier step wins. Segments are treated as rhumb lines because
     * geodesic is false.
     */
    private Step getNearestStepStartLocation(LatLng currentLoc) {
        if (stepsToMonitor  == null) {
            return null;
        }
        for (Step step : stepsToMonitor) {
            boolean isLocationOnPolyline = PolyUtil.isLocationOnPath(currentLoc, step.getPolyline().getPointList(), false, TOLERANCE_TO_STEP_POLYLINE);
            if (isLocationOnPolyline) {
                if (!TextUtils.equals(lastStepTitle_Debug, step.getHtmlInstruction())) {
                    lastStepTitle_Debug = step.getHtmlInstruction();
                    FileLog.d("DEBUG_NEAREST_STEP", "Location found on step polyline with Instruction:\n" + lastStepTitle_Debug);
                }
                return step;
            } else {
                FileLog.d("DEBUG_NEAREST_STEP", "Location is not on step polyline with Instruction:\n" + step.getHtmlInstruction());
            }
        }

        return null;
    }

    /**
     * Null until a fix has matched a step, and reset by setStepsToMonitor and clearStepsToMonitor.
     */
    public Step getOngoingStep() {
        return ongoingStep;
    }

    /**
     * Availability changes are ignored; only onLocationResult drives the tracker.
     */
    @Override
    public void onLocationAvailability(LocationAvailability locationAvailability) {

    }

    /**
     * Looks the step up by equals and returns the one after it. Example: with 5 steps and index 4,
     * size 5 <= 5, so the last step is returned again. A step not found gives index -1 and returns
     * the first step.
     */
    private Step getNextStep(Step step) {
        if (stepsToMonitor == null) {
            return null;
        }
        int currentIndex = stepsToMonitor.indexOf(step);
        if (stepsToMonitor.size() <= currentIndex + 1) {
            return step;
        }
        return stepsToMonitor.get(currentIndex + 1);
    }

    /**
     * Keeps the caller's list itself rather than a copy, and a null list throws at size().
     * Clearing ongoingStep makes the next matched fix report a step from the new list.
     */
    public void setStepsToMonitor(List<Step> stepsToMonitor) {
        FileLog.d(TAG, "setStepsToMonitor for steps count " + stepsToMonitor.size());
        int counter = 1;
        this.stepsToMonitor = stepsToMonitor;
        this.ongoingStep = null;
        for (Step step : stepsToMonitor) {
            FileLog.d(TAG, "Details for step number " + counter + " are: " + step.getHtmlInstruction());
            counter++;
        }
    }

    /**
     * Compares with equals against the last element; a null or empty list gives false.
     */
    public boolean isLastStep(Step step) {

        FileLog.d(TAG,"isLastStep called" );
       if (stepsToMonitor == null || stepsToMonitor.isEmpty()) {
           return false;
       }
       Step lastStep = stepsToMonitor.get(stepsToMonitor.size() -1);
       return lastStep.equals(step);
    }

    /**
     * Clears the list passed to setStepsToMonitor in place, so the caller's list is emptied as
     * well.
     */
    public void clearStepsToMonitor() {
        if (stepsToMonitor != null) {
            stepsToMonitor.clear();
        }
        ongoingStep = null;
    }

}
