/*
 * Shows a tour's rooms on a Google map as markers with outline circles, optionally over offline
 * tiles and a KML line layer, and returns a room position to the hosting activity when a stop is
 * chosen by tapping or reached by geofence. onViewCreated prepares the toggle, direction views,
 * presenter and shared preferences before getMapAsync delivers the map to onMapReady, which adds
 * markers and overlays and picks the starting mode. A "preview_toggle" preference switches between
 * a preview mode that fits all rooms and a my-location mode that follows the user; the toggle
 * listener, camera listener and location handlers all read it. While started, the fragment listens
 * to TourGeofenceTracker for location, room, cross-point and step events. With turn-by-turn
 * enabled, a MapPresenter fetches directions that are drawn as polylines, handed to the tracker as
 * steps, and summarised in a ticker with instruction, arrow and distance.
 */
package com.belritix.smartmansions.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belritix.smartmansions.FloorMapActivity;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.TourMapActivity;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.configuration.FeatureConfiguration;
import com.belritix.smartmansions.data.TCrossPoint;
import com.belritix.smartmansions.data.TMansionRoom;
import com.belritix.smartmansions.data.TTour;
import com.belritix.smartmansions.data.ride.TRide;
import com.belritix.smartmansions.maputils.CustomMapTileProvider;
import com.belritix.smartmansions.maputils.SphericalUtil;
import com.belritix.smartmansions.service.GeofenceTrackerListener;
import com.belritix.smartmansions.service.TourGeofenceTracker;
import com.belritix.smartmansions.utils.AssetManagerUtil;
import com.belritix.smartmansions.utils.DialogFactory;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.SharedPreferencesManager;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;
import com.zalnenor.android.ui.navigation.model.WayPointManagerImpl;
import com.zalnenor.android.ui.navigation.presenter.MapPresentable;
import com.zalnenor.android.ui.navigation.presenter.MapPresenter;
import com.zalnenor.android.ui.navigation.view.MapViewable;
import com.akexorcist.googledirection.model.Step;
import com.akexorcist.googledirection.util.DirectionConverter;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.data.kml.KmlLayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TourMapViewFragment extends Fragment implements GoogleMap.OnMarkerClickListener,
        GeofenceTrackerListener, GoogleMap.OnInfoWindowClickListener, OnMapReadyCallback,
        GoogleMap.OnMyLocationButtonClickListener, GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks, DialogInterface.OnCancelListener, MapViewable {

    /**
     * Prefix passed to FileLog and Log for every message from this fragment.
     */
    public static final String TAG = "TourMapViewFragment -";

    /**
     * Distance in meters from the first room within which the start-navigation button routes
     * directly instead of asking first; isStartTourLocation compares against it inclusively.
     */
    private static final int START_TOUR_DISTANCE_OFFSET = 500;
    /**
     * Tags used with findViewWithTag to locate the map's built-in my-location and compass buttons
     * inside the SupportMapFragment's view, so updateMapControlPlacing can move them.
     */
    private static final String VIEW_TAG_MY_LOCATION_BUTTON = "GoogleMapMyLocationButton";
    private static final String VIEW_TAG_COMPASS_BUTTON = "GoogleMapCompass";
    /**
     * Joins room number and room title in room marker titles; navigateToMarkerItemStop splits on
     * its first occurrence to get the number back, e.g. "12 Library" gives "12".
     */
    private static String DEFAULT_MARKER_TITLE_SEPARATOR = " ";
    /**
     * Fallback split character in navigateToMarkerItemStop, used only when a title has no
     * separator.
     */
    private static String DEFAULT_ROOM_TITLE_PREFIX = "-";
    /**
     * Prefix on every cross-point marker title; the info window adapter uses it to tell cross
     * points from rooms, and removePlaceholderToCrossPointTitle strips it to recover the target
     * set, e.g. "x3" back to "3".
     */
    private static String DEFAULT_CROSS_POINT_TITLE_PLACEHOLDER = "x";
    /**
     * Tilt and bearing applied by the default camera moves, giving a flat, north-up view.
     */
    private static int DEFAULT_CAMERA_TILT = 0;
    private static int DEFAULT_CAMERA_BEARING = 0;
    /**
     * Static and mutable: onViewCreated overwrites it from R.integer.default_zoom_level for every
     * instance, so the literal 18 only applies until the first view is created, including to
     * mPreviousZoomLevel of the first instance.
     */
    public static int DEFAULT_ZOOM_LEVEL = 18;
    /**
     * Switch points for the unit in the distance text: at or above 1000 meters the text is in
     * kilometers; in the feet branch, at or above 1000 feet it is in miles.
     */
    private static final int DISPLAY_METER_UNIT_DISTANCE_VALUE = 1000;//Kilometers or meters
    private static final int DISPLAY_FEET_UNIT_DISTANCE_VALUE = 1000;//Miles or feet
    /**
     * Index i holds the marker for tourRooms.get(i), because addMarkersToMap adds them in list
     * order; onGeofenceReached looks markers up by that position.
     */
    private final List<Marker> mRoomMarkers = new ArrayList<Marker>();
    /**
     * Filled in crossPoints order, so onCrossPointReached can index it with the tracker's
     * position.
     */
    private final List<Marker> mCrossPointMarkers = new ArrayList<Marker>();
    /**
     * Held by reference from the constructor; handleRoomMarkerPosition changes the rooms' play
     * counts in place.
     */
    ArrayList<TMansionRoom> tourRooms;
    ArrayList<TCrossPoint> crossPoints;
    private Activity mActivity;
    private GoogleMap mMap;
    private SupportMapFragment mMapFragment;
    private TTour mTour;
    private TRide mRide;
    /**
     * Last location accepted by onLocationChanged; getCurrentLocationLatLng prefers it over the
     * tracker's last known location.
     */
    private Location mCurrentLocation;
    private FeatureConfiguration mFeatureSet;
    /**
     * Becomes true only after at least one cross-point marker is added; from then on a geofence
     * can open a room only when the room's set equals the ongoing set.
     */
    private boolean isCrossPointFeatureEnabled = false;
    private boolean mIsZooming = false;
    /**
     * Set by any tap or long press on the map; while true, onGoToLocation stops following the user
     * until openMyLocationMode clears it.
     */
    private boolean mMapClicked = false;
    /**
     * goToTourRoom treats type 1 combined with a stop marked "No" as a stop that needs a purchase.
     */
    private int mTourType = 0;
    /**
     * Zoom seen at the last camera change; used to detect real zoom changes and as the zoom kept
     * by the my-location button while in preview mode.
     */
    private float mPreviousZoomLevel = DEFAULT_ZOOM_LEVEL;
    private DisplayMetrics mDisplayMetrics;
    /**
     * Checked means preview mode, unchecked means my-location mode; its change listener switches
     * between them.
     */
    private ToggleButton mExtraToggleButton;
    /**
     * Position in tourRooms of the stop that openNavigationModeTillChosenStop routes to.
     */
    private int mRoomIndex;
    protected SharedPreferencesManager mSharedPreferencesManager;
    /**
     * File-system path of the KML file loaded when the KML line feature is on.
     */
    private String kmlFilePath;
    /**
     * Root of the tour's content: the offline tile check looks for a "tiles" entry under it, and
     * the tile provider reads from it.
     */
    private String contentPath;
    /**
     * Handler bound to the looper of the thread that creates the fragment; used to delay the
     * navigation and cached-direction runnables.
     */
    private final Handler mActivityHandler = new Handler();
    /**
     * Keeps the deviation popup from showing again on every update; cleared when the popup is
     * cancelled or when a direction request succeeds or fails.
     */
    private boolean isDeviateActionTaken = false;
    /**
     * Request to route to mRoomIndex; manageNavigationModeFlag clears it after scheduling, and
     * openNavigationModeTillChosenStop sets it again when it cannot route yet, so the next
     * location update retries.
     */
    private boolean openNavigationMode = false;
    private boolean isTurnByTurnEnabled;

    /**
     * A fragment made through this constructor has no tour data: tourRooms and crossPoints stay
     * null, so no markers are drawn and preview mode returns early.
     */
    public TourMapViewFragment() {
    }

    /**
     * Stores the tour or ride, its rooms and cross points, the stop index for navigation, paths
     * for KML and tiles, and the navigation flags; nothing is read until the view and map exist.
     */
    public TourMapViewFragment(
            TTour currentTour,
            TRide currentRide,
            ArrayList<TMansionRoom> tourRooms,
            ArrayList<TCrossPoint> crossPoints,
            int roomIndex,
            int tourType,
            String kmlFilePath,
            String contentPath,
            boolean openNavigationMode,
            boolean isTurnByTurnEnabled) {

        this.mTour = currentTour;
        this.mRide = currentRide;
        this.tourRooms = tourRooms;
        this.crossPoints = crossPoints;
        this.mTourType = tourType;
        this.mRoomIndex = roomIndex;
        this.kmlFilePath = kmlFilePath;
        this.contentPath = contentPath;
        this.openNavigationMode = openNavigationMode;
        this.isTurnByTurnEnabled = isTurnByTurnEnabled;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Fields set here are read by the map callbacks, so they must be ready before getMapAsync
        // is called at the end.
        super.onViewCreated(view, savedInstanceState);
        mActivity = getActivity();
        dialogFactory = new DialogFactory();
        mFeatureSet = ((SmartMansionApplication) mActivity.getApplication()).getFeatureConfiguration();
        mSharedPreferencesManager = new SharedPreferencesManager(mActivity.getApplicationContext(), "smartmantionsprefsfile");
        mDisplayMetrics = getResources().getDisplayMetrics();
        // Overwrites the shared static default, affecting every instance and the one-mile fallback
        // in getOneMileZoomLevel.
        DEFAULT_ZOOM_LEVEL = getResources().getInteger(R.integer.default_zoom_level);
        mExtraToggleButton = view.findViewById(R.id.extra_toggle_button);
        // initPreviewUI drives the first state through setChecked, so this listener also performs
        // the initial mode switch.
        mExtraToggleButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked)
                openPreviewMode();
            else
                openMyLocationMode();
        });
        // Runs before the map exists; it binds the direction views and creates the presenter only
        // when turn-by-turn is enabled, otherwise mapPresentable stays null.
        initializeDirectionControls();
        FragmentManager childFragmentManager = getChildFragmentManager();
        // After re-creation the child map fragment is found again by tag, so a second map is not
        // added to the container.
        mMapFragment = (SupportMapFragment) childFragmentManager.findFragmentByTag("mMapFragment");

        // A new map fragment is added and the transaction executed at once, so it is attached
        // before getMapAsync is called on it.
        if (mMapFragment == null) {
            mMapFragment = new SupportMapFragment();
            FragmentTransaction transaction = childFragmentManager.beginTransaction();
            transaction.add(R.id.mapFragmentContainer, mMapFragment, "mMapFragment");
            transaction.commit();
            childFragmentManager.executePendingTransactions();
        }
        // The map arrives later in onMapReady on the main thread; all marker, overlay and mode
        // setup waits for it.
        mMapFragment.getMapAsync(this);
        mFeatureSet = ((SmartMansionApplication) mActivity.getApplication()).getFeatureConfiguration();
    }

    /**
     * Enters preview: stores the flag first, since the helpers below read it, then hides the start
     * button, ticker and route lines and fits all rooms on screen.
     */
    private void openPreviewMode(){
        FileLog.d(TAG, "openPreviewMode");

        if(mExtraToggleButton != null){
            mExtraToggleButton.setBackgroundResource(R.drawable.button_preview);
        }
        updatePreviewButtonState(true);
        manageStartNavigationVisibility(false);
        manageDirectionTickerVisibility(View.GONE);
        // Removes the top padding that updateToCurrentLocation adds, so the bounds fit uses the
        // whole map.
        if(mMap != null)
            mMap.setPadding(0, 0, 0, 0);
        updateToPreviewMode();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout holding the map container, the toggle and the direction views looked
        // up later.
        return inflater.inflate(R.layout.marker_demo, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Tracker events reach this fragment only between onStart and onStop; without a tracker
        // instance no location or geofence updates arrive.
        if (TourGeofenceTracker.getInstance() != null) {
            TourGeofenceTracker.getInstance().addListener(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (TourGeofenceTracker.getInstance() != null) {
            TourGeofenceTracker.getInstance().removeListener(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * A SecurityException, from enabling the location layer without permission, is logged and ends
     * initMap, so markers, overlays and mode setup are then skipped.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        try {
            initMap(map);
        } catch (SecurityException e) {
            FileLog.d(TAG, "security exception while map init " + e);
        }
    }

    /**
     * Listeners are set first, then settings, markers, the offline overlay, the starting mode and
     * finally the navigation flag, which may route or restore a cached direction.
     */
    private void initMap(GoogleMap map) throws SecurityException {
        mMap = map;
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
        mMap.setOnMarkerClickListener(this);
        mMap.setOnInfoWindowClickListener(this);
        mMap.setOnMyLocationButtonClickListener(this);
        // Counts a zoom change only if the zoom differs from the last one seen, is not the
        // one-mile level that updateToDefaultCamera uses, and preview mode is off.
        mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                if (mPreviousZoomLevel != cameraPosition.zoom && cameraPosition.zoom != getOneMileZoomLevel(mDisplayMetrics) && !getPreviewButtonState()) {
                    mIsZooming = true;
                    boolean tempMapClicked = getIgnoreMapClick();
                    if (isAdded() && mActivity != null) {
                        // mMapClicked becomes true when it already was or when the activity's
                        // ignore-map-click flag is set; the flag value read above is written back
                        // to the activity.
                        mMapClicked = mMapClicked || tempMapClicked ? true : false;
                        setIgnoreMapClick(tempMapClicked);
                    }
                    Log.d(TAG, "onCameraChange called Zoom changed -" + cameraPosition.zoom + " mIsZooming" + mIsZooming + " mMapClicked = " + mMapClicked);
                }
                // Recorded on every camera change, even in preview mode, so the my-location button
                // in preview keeps the current zoom.
                mPreviousZoomLevel = cameraPosition.zoom;
            }
        });

        // A tap or long press counts as the user taking over the camera, stopping location follow.
        mMap.setOnMapClickListener(latLng -> {
            FileLog.d(TAG, "onMapClick called");
            mMapClicked = true;
        });

        mMap.setOnMapLongClickListener(latLng -> {
            FileLog.d(TAG, "OnMapLongClickListener called");
            mMapClicked = true;
        });

        initMapForSettings(mMap);
        addMarkersToMap();
        // Offline tiles are considered only when a tiles entry exists under contentPath;
        // addOfflineTilesOverlay then decides whether to use them.
        if (isOfflineMapsSupportedForTour()) {
            addOfflineTilesOverlay();
        } else {
            FileLog.d(TAG, "offline map is not supported for tour, skip adding offline tiles overlay");
        }

        // Chooses preview or my-location mode from the stored flag after markers exist, so preview
        // can fit them.
        initPreviewUI();
        if(isTurnByTurnNavigationEnabled()) {
            manageNavigationModeFlag();
        }
    }

    /**
     * Moves the built-in my-location button and compass to the bottom of the map, with the button
     * on the right and the compass on the left; a control not found by tag is left as is.
     */
    private void updateMapControlPlacing() {
        View mapView = mMapFragment.getView();
        if (mapView != null) {
            View locationButton = mapView.findViewWithTag(VIEW_TAG_MY_LOCATION_BUTTON);
            int controlMarginBottom = getResources().getDimensionPixelOffset(R.dimen.location_control_margin_bottom);
            int controlMarginRight = getResources().getDimensionPixelOffset(R.dimen.location_control_margin_side);

            if (locationButton != null) {
                updateMapControlLayoutParams(locationButton, 0, controlMarginRight, 0, controlMarginBottom);
            }

            View compassButton = mapView.findViewWithTag(VIEW_TAG_COMPASS_BUTTON);
            if (compassButton != null) {
                updateMapControlLayoutParams(compassButton, controlMarginRight, 0, 0, controlMarginBottom);
            }
        }
    }

    /**
     * Arguments are ordered left, right, top, bottom, unlike setMargins; the cast assumes the
     * control sits in a RelativeLayout, and the top rule is removed so the bottom rule takes
     * effect.
     */
    private void updateMapControlLayoutParams(View mapControlButton, int marginLeft, int marginRight, int marginTop, int marginBottom) {
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mapControlButton.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layoutParams.setMargins(marginLeft, marginTop, marginRight, marginBottom);
    }

    /**
     * Returns false for a null or empty contentPath; otherwise checks for contentPath followed by
     * CustomMapTileProvider.PATH_SEPARATOR and "tiles".
     */
    private boolean isOfflineMapsSupportedForTour() {
        AssetManagerUtil assetManagerUtil = new AssetManagerUtil(mActivity);
        if (TextUtils.isEmpty(contentPath)) {
            return false;
        }

        final String tilePath = contentPath.concat(CustomMapTileProvider.PATH_SEPARATOR).concat("tiles");
        return assetManagerUtil.exists(tilePath);
    }

    /**
     * Enabling the location layer is where the SecurityException caught in onMapReady can arise;
     * control placing runs last, after the buttons are enabled.
     */
    private void initMapForSettings(GoogleMap map) {
        UiSettings uiSettings = map.getUiSettings();
        mMap.setMyLocationEnabled(true);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setMyLocationButtonEnabled(true);
        uiSettings.setCompassEnabled(true);
        uiSettings.setScrollGesturesEnabled(true);
        uiSettings.setZoomGesturesEnabled(true);
        uiSettings.setTiltGesturesEnabled(true);
        uiSettings.setRotateGesturesEnabled(true);
        uiSettings.setMapToolbarEnabled(true);
        map.setInfoWindowAdapter(new CustomInfoWindowAdapter());
        updateMapControlPlacing();
    }

    /**
     * Rotates only, keeping target, zoom and tilt; does nothing before the map is ready or in
     * preview mode.
     */
    private void updateCamera(float bearing) {
        if (mMap != null && !getPreviewButtonState()) {
            FileLog.d(TAG, "update camera called with bearing :" + bearing);
            CameraPosition currentPlace = new CameraPosition.Builder(mMap.getCameraPosition())
                    .bearing(bearing).build();
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(currentPlace));
        }
    }

    /**
     * manageStartNavigationVisibility returns early when the start button was not bound, as when
     * turn-by-turn is off.
     */
    private void initializeDirectionControls() {
        initDirectionView(getView());
        manageStartNavigationVisibility(true);
    }

    /**
     * Returns true when it scheduled work, telling onLocationChanged to skip the rest of that
     * update. An explicit request routes to the chosen stop after 500 ms; else a cached direction
     * is redrawn after 200 ms unless a route is already drawn. Needs mapPresentable, so only call
     * it with turn-by-turn on.
     */
    private boolean manageNavigationModeFlag(){
        if(openNavigationMode){
            FileLog.d(TAG, "openNavigationMode called");
            mActivityHandler.postDelayed(openNavigationModeTillStop, 500);
            openNavigationMode = false;

            return true;
        }

        if(mapPresentable.isDirectionJsonPresent()){
            FileLog.d(TAG, "do not open navigation mode, look for cached direction response");
            openNavigationMode = false;
            boolean polylineAvailable = isPolylineAvailable();
            if(polylineAvailable){
                return false;
            }
            mActivityHandler.postDelayed(showDirectionFromJson, 200);

            return true;
        } else
            FileLog.d(TAG, "do not open navigation mode & cached direction response is not present");

        return false;
    }

    /**
     * Expects mMap to be set, as callers check; first applies the location's bearing, then centers
     * on the location from that rotated position, keeping the zoom.
     */
    private void updateCamera(Location location) {
        if (!getPreviewButtonState()) {
            updateCamera(location.getBearing());
            CameraPosition currentPlace = new CameraPosition.Builder(mMap.getCameraPosition())
                    .target(new LatLng(location.getLatitude(), location.getLongitude())).build();
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(currentPlace));
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(currentPlace));
        }
    }

    /**
     * Centers on a point at the one-mile zoom with bearing and tilt reset; a null point leaves the
     * camera alone.
     */
    private void updateToDefaultCamera(LatLng latLng) {
        if (latLng == null) {
            return;
        }
        CameraPosition defaultPlace = new CameraPosition.Builder(mMap.getCameraPosition())
                .target(latLng)
                .zoom(getOneMileZoomLevel(mDisplayMetrics))
                .bearing(DEFAULT_CAMERA_BEARING)
                .tilt(DEFAULT_CAMERA_TILT)
                .build();
        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(defaultPlace));
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(defaultPlace));
    }

    /**
     * Same as updateToDefaultCamera but with the caller's zoom; used by updateToCurrentLocation.
     */
    private void updateToDefaultCameraForZoomLevel(LatLng latLng, float zoom) {
        Log.d(TAG, "updateToDefaultCameraForZoomLevel zoomLevel: " + zoom);
        if (latLng == null) {
            return;
        }
        CameraPosition defaultPlace = new CameraPosition.Builder(mMap.getCameraPosition())
                .target(latLng)
                .zoom(zoom)
                .bearing(DEFAULT_CAMERA_BEARING)
                .tilt(DEFAULT_CAMERA_TILT)
                .build();
        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(defaultPlace));
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(defaultPlace));
    }

    /**
     * Room lat/lng and radius strings must parse as doubles; NumberFormatException is not caught.
     * mRoomMarkers is filled in tourRooms order, so marker index equals room index, which
     * onGeofenceReached relies on. Cross-point markers and the KML layer are only added when
     * tourRooms is non-null.
     */
    private void addMarkersToMap() {

        // The same z-index is given to room circles, cross-point circles and the KML layer.
        int zIndexForKml = getResources().getInteger(R.integer.default_z_index_for_kml);
        if (tourRooms != null) {
            for (int index = 0; index < tourRooms.size(); index++) {
                TMansionRoom room = tourRooms.get(index);
                final LatLng latLng = new LatLng(Double.parseDouble(room.getRoomLattitude()), Double.parseDouble(room.getRoomLongitude()));
                String roomNumber = room.getRoomNumber();
                // Title is number, separator, title, e.g. room "12" named "Library" gives "12
                // Library", which navigateToMarkerItemStop parses back into "12".
                String title = roomNumber + DEFAULT_MARKER_TITLE_SEPARATOR + room.getRoomTitle();
                mRoomMarkers.add(mMap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .title(title)
                        .snippet(getResources().getString(R.string.marker_text_tap_to_open))
                        .icon(BitmapDescriptorFactory.fromPath(room.getRoomMarkerPath()))));

                // Outline only, with a transparent fill; the radius, in meters, comes from the
                // room's marker radius string.
                final CircleOptions circleOptions = new CircleOptions()
                        .center(latLng)
                        .fillColor(Color.TRANSPARENT)
                        .strokeWidth(5.0f)
                        .strokeColor(Color.BLACK)
                        .radius(Double.parseDouble(room.getRoomMarkerRadius()))
                        .zIndex(zIndexForKml);
                mMap.addCircle(circleOptions);
            }

            if (crossPoints != null && !crossPoints.isEmpty()) {
                for (TCrossPoint crossOver : crossPoints) {
                    final LatLng latLng = new LatLng(Double.parseDouble(crossOver.getLattitude()), Double.parseDouble(crossOver.getLongitude()));
                    mCrossPointMarkers.add(mMap.addMarker(new MarkerOptions()
                            .position(latLng)
                            .title(addPlaceholderToCrossPointTitle(crossOver.getToSet()))
                            .icon(BitmapDescriptorFactory.fromPath(crossOver.getMarkerPath()))));
                    final CircleOptions circleOptions = new CircleOptions()
                            .center(latLng)
                            .fillColor(Color.TRANSPARENT)
                            .strokeWidth(5.0f)
                            .strokeColor(Color.BLACK)
                            .radius(Double.parseDouble(crossOver.getMarkerRadius()))
                            .zIndex(zIndexForKml);
                    mMap.addCircle(circleOptions);
                }
                isCrossPointFeatureEnabled = true;
            }
            // The KML line is loaded only when the feature is on and a path was given.
            if (mFeatureSet.isKmlLineFeatureEnabled() && !TextUtils.isEmpty(kmlFilePath)) {
                loadKmlFile(kmlFilePath, zIndexForKml);
            }
        }
    }

    /**
     * Prepends the placeholder, e.g. "3" becomes "x3".
     */
    private String addPlaceholderToCrossPointTitle(String title) {
        return DEFAULT_CROSS_POINT_TITLE_PLACEHOLDER.concat(title);
    }

    private String removePlaceholderToCrossPointTitle(String title) {
        // Keeps everything after the first placeholder, e.g. "x3" gives "3"; a title without it
        // gives indexOf -1, so substring(0) returns it unchanged.
        final int placeholderIndex = title.indexOf(DEFAULT_CROSS_POINT_TITLE_PLACEHOLDER);
        String updatedTitle = title.substring(placeholderIndex + 1);
        FileLog.d(TAG, "removePlaceholderToCrossPointTitle returning updatedTitle:" + updatedTitle);
        return updatedTitle;
    }

    /**
     * Returning false keeps the map's default marker tap behavior, showing the info window;
     * opening a stop needs a tap on that window.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    /**
     * Marker Click
     */
    public void navigateToMarkerItemStop(Marker marker, boolean userClick) {
        String title = marker.getTitle();
        FileLog.v(TAG, " navigateToMarkerItemStop for " + title);
        // Stores under "user_opted" whether the stop was chosen by tap (true) or by geofence
        // (false).
        updateUserOptForAutoNavigationToRoom(userClick);
        String roomNumber = "";
        if (!TextUtils.isEmpty(title)) {
            // Takes the text before the first space as the room number; a title that cannot be
            // split leaves "", which getMarkerRoomPosition maps to position 0.
            if (title.contains(DEFAULT_MARKER_TITLE_SEPARATOR)) {
                roomNumber = title.substring(0, title.indexOf(DEFAULT_MARKER_TITLE_SEPARATOR));
            } else if (title.contains(DEFAULT_ROOM_TITLE_PREFIX)) {
                roomNumber = title.substring(0, title.indexOf(DEFAULT_ROOM_TITLE_PREFIX) - 1);
            }
        }
        // A title matching no room number also resolves to position 0, so the first room opens.
        int roomPosition = getMarkerRoomPosition(roomNumber);
        handleRoomMarkerPosition(roomPosition, userClick);
    }

    /**
     * A tap opens the room directly; a geofence opens it only if the room can play its stop and,
     * with cross points on, its set equals the ongoing set, raising the play count first.
     * Out-of-range positions are ignored.
     */
    private void handleRoomMarkerPosition(int position, boolean userClick) {
        if (tourRooms == null) {
            return;
        }
        if (!tourRooms.isEmpty() && tourRooms.size() > position) {
            TMansionRoom room = tourRooms.get(position);
            if (room != null) {
                String stopAvailable = room.getRoomStopAvailableText();
                FileLog.v(TAG, " handleRoomMarkerPosition for position :" + position + " userClick=" + userClick + "& stopAvailable: " + stopAvailable);
                if (userClick) {
                    goToTourRoom(position, stopAvailable);
                } else {
                    boolean setMatch = true;
                    if (isCrossPointFeatureEnabled) {
                        int ongoingSet = getOngoingSetValue();
                        final int setValue = room.getSetValue();
                        if (ongoingSet != setValue)
                            setMatch = false;
                    }

                    if (room.canPlayStop() && setMatch) {
                        FileLog.v(TAG, " handleRoomMarkerPosition called with can play stop: " + room.canPlayStop() + " & setMatch=" + setMatch);
                        int stopPlayCount = room.getStopPlayCount();
                        stopPlayCount = stopPlayCount + 1;
                        room.setStopPlayCount(stopPlayCount);

                        goToTourRoom(position, stopAvailable);
                    } else {
                        FileLog.v(TAG, " handleRoomMarkerPosition called with can play stop : " + room.canPlayStop() + " & setValue: " + getOngoingSetValue() + " room set value:" + room.getSetValue());
                    }
                }
            }
        }
    }

    /**
     * The ride is used when the ride feature flag is on and a ride exists, otherwise the tour;
     * with neither the set is 1.
     */
    private int getOngoingSetValue() {
        if(getResources().getBoolean(R.bool.enable_ride_feature) && mRide != null){
            return mRide.getOngoingSetValue();
        }else if(mTour != null){
            return mTour.getOngoingSetValue();
        }
        return 1;
    }

    /**
     * Writes to the same object getOngoingSetValue reads from; with neither a ride nor a tour
     * nothing is stored.
     */
    private void setOngoingSetValue(int setValue) {
        if(getResources().getBoolean(R.bool.enable_ride_feature) && mRide != null){
            mRide.setOngoingSetValue(setValue);
        }else if(mTour != null){
            mTour.setOngoingSetValue(setValue);
        }
    }

    /**
     * The ongoing set only moves up: with set 2, reaching "x3" sets 3 and shows a toast, while
     * "x1" leaves it at 2. A suffix that is not a number is logged and ignored.
     */
    private void handleCrossPointMarkerPosition(String titleForCrossPoint) {
        if (mTour == null && mRide == null) {
            return;
        }
        String setValue = removePlaceholderToCrossPointTitle(titleForCrossPoint);
        if (!TextUtils.isEmpty(setValue)) {
            try {
                int toSet = Integer.parseInt(setValue);
                FileLog.d(TAG, "handleCrossPointMarkerPosition called with setValue :" + getOngoingSetValue() +
                        " &toSet: " + toSet);
                if (getOngoingSetValue() < toSet) {
                    setOngoingSetValue(toSet);
                    Toast.makeText(mActivity, String.format(Locale.ENGLISH, "Update in set value to %d", getOngoingSetValue()), Toast.LENGTH_SHORT).show();
                }
            } catch (NumberFormatException exception) {
                FileLog.d(TAG, "NumberFormatException while handleCrossPointMarkerPosition" + exception.getMessage());
            }
        }
    }

    /**
     * Type 1 with a stop marked "No", in any case, shows the buy popup; otherwise the activity
     * finishes with RESULT_OK and the room position under "extra_room_position".
     */
    private void goToTourRoom(int position, String stopAvailable) {
        if (mTourType == 1 &&
                !TextUtils.isEmpty(stopAvailable) && stopAvailable.equalsIgnoreCase("No")) {

            showBuyTourPopup();

        } else {
            if (mActivity != null) {
                Intent intent = new Intent();
                intent.putExtra("extra_room_position", position);
                mActivity.setResult(Activity.RESULT_OK, intent);
                mActivity.finish();
            }
        }
    }

    /**
     * Case-insensitive match on room number, first match wins; no match returns 0, the same value
     * as a match at index 0. roomName must not be null.
     */
    public int getMarkerRoomPosition(String roomName) {
        int position = 0;
        if (tourRooms != null) {
            for (int index = 0; index < tourRooms.size(); index++) {
                String number = tourRooms.get(index).getRoomNumber();
                if (roomName.equalsIgnoreCase(number)) {
                    position = index;
                    break;
                }
            }
        }
        FileLog.d(TAG, "getMarkerRoomPosition return position -" + position);
        return position;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // An info-window tap is a user choice, so play state and set rules are bypassed.
        FileLog.d(TAG, "Click Info Window");
        navigateToMarkerItemStop(marker, true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // After the view is gone the tour is dropped; set lookups then fall back to the ride or to
        // 1.
        mTour = null;
    }

    /**
     * In my-location mode it reopens that mode at the default zoom; in preview mode, or before the
     * map is ready, it only recenters at the last zoom. Returning true consumes the click.
     */
    @Override
    public boolean onMyLocationButtonClick() {
        if (mMap != null && !getPreviewButtonState()) {
            return openMyLocationMode();
        } else
            return updateToCurrentLocation(mPreviousZoomLevel);
    }

    /**
     * Also called by the toggle listener; clears mMapClicked so following resumes, shows the start
     * button only when no route is drawn and the ticker only when one is. Returns whether the
     * camera moved.
     */
    boolean openMyLocationMode() {
        FileLog.d(TAG, "openMyLocationMode called");
        if(mExtraToggleButton != null) {
            mExtraToggleButton.setBackgroundResource(R.drawable.button_directions);
        }
        mMapClicked = false;
        boolean isPolylinePresent = isPolylineAvailable();

        updatePreviewButtonState(false);
        manageStartNavigationVisibility(!isPolylinePresent);
        if(isPolylinePresent)
            manageDirectionTickerVisibility(View.VISIBLE);

        return updateToCurrentLocation(DEFAULT_ZOOM_LEVEL);
    }

    /**
     * The top padding shifts the map's center point down; centers on the current location, or else
     * on the first room at the one-mile zoom. Returns false when neither exists or the map is not
     * ready.
     */
    boolean updateToCurrentLocation(float zoomLevel) {
        if (mMap != null) {
            mMap.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.location_blue_dot_padding_top), 0, 0);
            LatLng currentLocation = getCurrentLocationLatLng();
            if (currentLocation != null) {
                updateToDefaultCameraForZoomLevel(currentLocation, zoomLevel);
                return true;
            } else if(tourRooms != null && !tourRooms.isEmpty()) {
                TMansionRoom room = tourRooms.get(0);
                LatLng firstTourRoom = new LatLng(Double.parseDouble(room.getRoomLattitude()), Double.parseDouble(room.getRoomLongitude()));
                updateToDefaultCamera(firstTourRoom);
                return true;
            }
        }
        return false;
    }

    /**
     * Updates matching the last location to 4 decimals in both coordinates are dropped; the
     * location is stored before the navigation check so scheduled runnables see it.
     */
    @Override
    public void onLocationChanged(Location location) {
        if(isSameLocation(location, mCurrentLocation))
            return;
        mCurrentLocation = location;
        // When a navigation action was just scheduled, distance, deviation and camera handling
        // wait for the next update.
        if (isTurnByTurnNavigationEnabled() && manageNavigationModeFlag()) return;
        if (location != null) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            updateDistanceText(latLng);
            checkUserLocationWithDirectionLineAndShowMessage(latLng);
            onGoToLocation(location);
        }
    }

    /**
     * A null on either side counts as different, so the first location after creation is always
     * handled.
     */
    private boolean isSameLocation(Location location, Location lastLocation) {
        boolean isSameLocation = false;
        if(location == null || lastLocation == null)
            return isSameLocation;

        String lat1 = getFormattedString(location.getLatitude());
        String long1 = getFormattedString(location.getLongitude());
        Log.d(TAG, "isSameLocation called with currentLatitude=" + lat1 + " currentLongitude=" + long1);
        String lat2 = getFormattedString(lastLocation.getLatitude());
        String long2 = getFormattedString(lastLocation.getLongitude());
        Log.d(TAG, "isSameLocation called with lastLatitude=" + lat2 + " lastLongitude=" + long2);
        boolean isSameLatitude = lat1.compareTo(lat2) == 0;
        boolean isSameLongitude = long1.compareTo(long2) == 0;
        Log.d(TAG, "isSameLocation compared with string isSameLatitude=" + isSameLatitude + " isSameLongitude=" + isSameLongitude);
        if(isSameLatitude && isSameLongitude){
            isSameLocation = true;
        }
        return isSameLocation;
    }

    /**
     * Four decimals in the default locale, e.g. 52.123456 becomes "52.1235"; both sides use the
     * same locale, so comparing the strings is consistent.
     */
    private String getFormattedString(double value){
        return String.format(Locale.getDefault(), "%.04f", value);
    }

    /**
     * Distance from the user to the start of the ticker's current step, in meters, converted to
     * feet when the miles flag is set; does nothing without a step or distance view.
     */
    private void updateDistanceText(LatLng latLng) {
        if(ongoingStep == null || distanceText == null)
            return;

        double distanceTo = SphericalUtil.computeDistanceBetween(latLng, ongoingStep.getStartLocation().getCoordination());
        if(getResources().getBoolean(R.bool.enable_distance_text_in_miles)){
            distanceTo = distanceTo * 3.28084;
            displayDistanceTextInFeet(distanceTo);
        }else {
            displayDistanceTextInMeters(distanceTo);
        }
    }

    /**
     * E.g. 2345 m is at least 1000, so it shows as "2.3" km; 345.6 m stays in meters and shows as
     * "346".
     */
    private void displayDistanceTextInMeters(double distanceTo) {
        String distanceText = null;
        if (shouldDisplayKilometers(distanceTo)) {
            distanceTo = distanceTo / (DISPLAY_METER_UNIT_DISTANCE_VALUE * 1.0); // in km
            String kilometers = String.valueOf(new DecimalFormat("####.#").format(distanceTo));
            FileLog.d(TAG, "updateDistanceText remainingDistance in km(s) :" + kilometers);
            distanceText = String.format(getResources().getString(R.string.next_step_distance_text), kilometers, getResources().getString(R.string.distance_unit_km));
        } else {
            String meter = String.valueOf(new DecimalFormat("####").format(distanceTo));
            FileLog.d(TAG, "updateDistanceText remainingDistance in meter(s) :" + meter);
            distanceText = String.format(getResources().getString(R.string.next_step_distance_text), meter, getResources().getString(R.string.distance_unit_meter));
        }
        this.distanceText.setText(distanceText);
    }

    /**
     * Input is in feet; e.g. 2000 m is 6561.7 ft, at least 1000, so it shows as "1.2" miles after
     * dividing by 5280.
     */
    private void displayDistanceTextInFeet(double distanceTo) {
        String distanceText = null;
        if (shouldDisplayMiles(distanceTo)) {
            distanceTo = distanceTo / (5280 * 1.0);
            String miles = String.valueOf(new DecimalFormat("####.#").format(distanceTo));
            FileLog.d(TAG, "updateDistanceText remainingDistance in km(s) :" + miles);
            distanceText = String.format(getResources().getString(R.string.next_step_distance_text), miles, getResources().getString(R.string.distance_unit_miles));
        } else {
            String feet = String.valueOf(new DecimalFormat("####").format(distanceTo));
            FileLog.d(TAG, "updateDistanceText remainingDistance in meter(s) :" + feet);
            distanceText = String.format(getResources().getString(R.string.next_step_distance_text), feet, getResources().getString(R.string.distance_unit_feet));
        }
        this.distanceText.setText(distanceText);
    }

    private boolean shouldDisplayKilometers(double distanceTo){
        if(distanceTo >= DISPLAY_METER_UNIT_DISTANCE_VALUE)
            return true;
        return false;
    }

    private boolean shouldDisplayMiles(double distanceTo){
        if(distanceTo >= DISPLAY_FEET_UNIT_DISTANCE_VALUE)
            return true;
        return false;
    }

    /**
     * Checks only while a route is drawn and no popup is pending; a position more than 80 meters
     * from the route's points, measured geodesically, raises the popup once.
     */
    public void checkUserLocationWithDirectionLineAndShowMessage(LatLng currentLocation) {
        if (isPolylineAvailable() && !isDeviateActionTaken) {
            if(!PolyUtil.isLocationOnPath(currentLocation, polylinePoints, true, 80 )){
                FileLog.d(TAG, "Location from polyline is greater than specified limit show pop-up");
                isDeviateActionTaken = true;
                displayChoicePopup(getResources().getString(R.string.message_deviate_from_direction));
            } else {
                isDeviateActionTaken = false;
                FileLog.d(TAG, "Location from polyline is not greater than specified limit, don't show pop-up");
            }
        }
    }

    /**
     * Called when geofence is reached
     */
    @Override
    public void onGeofenceReached(int position) {
        // The position indexes mRoomMarkers, matching tourRooms order; my-location mode is stored
        // before the stop opens.
        if (!mRoomMarkers.isEmpty() && mRoomMarkers.size() > position
                && mRoomMarkers.get(position) != null) {
            updatePreviewButtonState(false);
            FileLog.d(TAG, "onGeofenceReached called for position=" + position);
            navigateToMarkerItemStop(mRoomMarkers.get(position), false);
        } else {
            FileLog.v(TAG, " onGeofenceReached for MapView Fragment but mRoomMarkers is null");
        }
    }

    public void onGoToLocation(Location location) {
        // Follows the user only when the map is ready, the user has not moved the map, and preview
        // mode is off.
        if (mMap != null && !mMapClicked && !getPreviewButtonState()) {
            updateCamera(location);
            if (location.getBearing() != 0.0) {
                updateCamera(location.getBearing());
            }

        } else {
            FileLog.d(TAG, "Location changed but not animating camera with map clicked - " + mMapClicked);
        }
    }

    /**
     * Callback for connection failed
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Play-services connection callbacks are only logged.
        FileLog.v(TAG, "onConnectionFailed " + connectionResult.toString());
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        FileLog.i(TAG, "onConnected");
    }

    @Override
    public void onConnectionSuspended(int cause) {
        FileLog.i(TAG, "onConnectionSuspended");
    }

    /**
     * Reads KML from the file system and adds it at the given z-index; any failure is logged and
     * the map stays without the line. The stream is closed in finally either way.
     */
    private void loadKmlFile(String filePath, int zIndexForKml) {
        FileInputStream stream = null;
        try {
            File locationFile = new File(filePath);
            stream = new FileInputStream(locationFile);
            KmlLayer layer = new KmlLayer(mMap, stream, getContext(), zIndexForKml);
            layer.addLayerToMap();
        } catch (IOException e) {
            Log.d(TAG, e.toString());
        } catch (Exception ex) {
            Log.d(TAG, ex.toString());
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    Log.d(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onCrossPointReached(int position) {
        // The position indexes mCrossPointMarkers in crossPoints order; only the marker title,
        // holding the target set, is used.
        FileLog.v(TAG, " onCrossPointReached");

        if (!mCrossPointMarkers.isEmpty()) {
            Marker markerItem = mCrossPointMarkers.get(position);
            if (markerItem != null) {
                handleCrossPointMarkerPosition(markerItem.getTitle());
            } else {
                FileLog.v(TAG, " onCrossPointReached for MapView Fragment but mCrossPointMarkers is null");
            }
        }
    }

    /**
     * Set Map click enable/disable
     */
    private void setIgnoreMapClick(boolean ignoreMapClick) {
        // The advanced-map resource flag decides the host type: TourMapActivity when on,
        // FloorMapActivity otherwise; any other host makes the cast fail.
        if (getResources().getBoolean(R.bool.enable_advance_map_feature)) {
            ((TourMapActivity) mActivity).setIgnoreMapClick(ignoreMapClick);
        } else {
            ((FloorMapActivity) mActivity).setIgnoreMapClick(ignoreMapClick);
        }
    }

    /**
     * get Map Enable/Disable click
     */
    private boolean getIgnoreMapClick() {
        if (getResources().getBoolean(R.bool.enable_advance_map_feature)) {
            return ((TourMapActivity) mActivity).getIgnoreMapClick();
        } else {
            return ((FloorMapActivity) mActivity).getIgnoreMapClick();
        }
    }

    /**
     * Returns the zoom level at which the screen width covers at most 2000 meters.
     */
    private int getOneMileZoomLevel(DisplayMetrics metrics) {
        // Without metrics it falls back to DEFAULT_ZOOM_LEVEL.
        if (metrics == null) {
            return DEFAULT_ZOOM_LEVEL;
        }
        double metersPerPixel = 156542.984375;
        int zoomLevel = 1;
        // Halves meters per pixel per level until the screen width spans at most 2000 m; e.g. 1080
        // px wide: at 17 it spans about 2580 m, at 18 about 1290 m, so 18 is returned.
        while (metrics.widthPixels * metersPerPixel > 2000.0) {
            metersPerPixel /= 2.0;
            zoomLevel++;
        }
        return zoomLevel;
    }

    /**
     * Both views are inflated once and reused for every marker. Because getInfoWindow returns a
     * view for every titled marker, the map uses mWindow for those and does not fall back to
     * getInfoContents.
     */
    class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        private final View mWindow;
        private final View mContents;

        CustomInfoWindowAdapter() {

            mWindow = mActivity.getLayoutInflater().inflate(R.layout.custom_info_window, null);
            mContents = mActivity.getLayoutInflater().inflate(R.layout.custom_info_contents, null);
        }

        @Override
        public View getInfoWindow(Marker marker) {

            if (marker.getTitle() != null) {
                render(marker, mWindow);
                return mWindow;
            } else {
                return null;
            }
        }

        @Override
        public View getInfoContents(Marker marker) {

            if (marker.getTitle() != null) {
                render(marker, mContents);
                return mContents;
            } else {
                return null;
            }
        }

        /**
         * Room markers get a red title and snippet with the badge cleared; cross-point titles lose
         * the placeholder, e.g. "x3" shows "3", and both info layouts are hidden.
         */
        private void render(Marker marker, View view) {
            String snippets = null;
            String title = marker.getTitle();
            TextView titleUi = view.findViewById(R.id.title);
            TextView snippet = view.findViewById(R.id.snippet);
            ImageView badge = view.findViewById(R.id.badge);
            LinearLayout infoWindowLayout = view.findViewById(R.id.info_window_id);
            LinearLayout infoContentLayout = view.findViewById(R.id.info_content_id);

            if (title != null && !title.startsWith(DEFAULT_CROSS_POINT_TITLE_PLACEHOLDER)) {

                if (infoContentLayout != null) {
                    infoContentLayout.setVisibility(View.VISIBLE);
                }

                if (infoWindowLayout != null) {
                    infoWindowLayout.setVisibility(View.VISIBLE);
                }
                // Resource 0 clears any badge left from a previously rendered marker, since the
                // view is reused.
                badge.setImageResource(0);
                // Spannable string allows us to edit the formatting of the text.
                SpannableString titleText = new SpannableString(title);
                titleText.setSpan(new ForegroundColorSpan(Color.RED), 0, title.length(), 0);
                titleUi.setText(titleText);

                snippets = marker.getSnippet();
                if (snippets != null) {
                    SpannableString snippetText = new SpannableString(snippets);
                    snippetText.setSpan(new ForegroundColorSpan(Color.RED), 0,
                            snippets.length(), 0);
                    snippet.setText(snippetText);
                } else {
                    snippet.setText("");
                }
            } else {

                if (!TextUtils.isEmpty(title)) {
                    title = removePlaceholderToCrossPointTitle(title);
                }
                titleUi.setText(title);
                snippet.setText("");

                if (infoContentLayout != null) {
                    infoContentLayout.setVisibility(View.GONE);
                }

                if (infoWindowLayout != null) {
                    infoWindowLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Update camera to fit bounds of all tour rooms
     */
    private void updateToPreviewMode() {
        FileLog.d(TAG, "updateToPreviewMode called");
        if (tourRooms == null || tourRooms.isEmpty()) {
            FileLog.d(TAG, "updateToPreviewMode returning tourRooms null or empty");
            return;
        }
        // The room count is used as pixel padding only in the fallback branch below.
        final int padding = tourRooms.size();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int index = 0; index < tourRooms.size(); ++index) {
            TMansionRoom item = tourRooms.get(index);
            FileLog.d(TAG, "Add lat long bounds for room :" + item.getRoomNumber());
            LatLng latLng = new LatLng(Double.parseDouble(item.getRoomLattitude()), Double.parseDouble(item.getRoomLongitude()));
            builder.include(latLng);
        }
        if (mMapFragment != null && mMapFragment.getView() != null) {
            int width = mMapFragment.getView().getWidth();
            int height = mMapFragment.getView().getHeight();
            FileLog.d(TAG, "updateToPreviewMode with width :" + width+ " & height: " + height);
            // An unmeasured map view reports 0, so screen size is used instead to give the bounds
            // fit a real size.
            if(width == 0 || height == 0){
                width = getResources().getDisplayMetrics().widthPixels;
                height = getResources().getDisplayMetrics().heightPixels;
                FileLog.d(TAG, "updateToPreviewMode with width :" + width+ " & height: " + height + " From display matrix");
            }
            // Padding is 12% of the width, e.g. 1080 px gives 129 px around the rooms.
            int paddingForBounds = (int) (width*0.12);
            FileLog.d(TAG, "updateToPreviewMode with padding : " + paddingForBounds);
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), width, height, paddingForBounds);
            FileLog.d(TAG, "updateToPreviewMode with cameraUpdate : " + cu.toString());
            mMap.moveCamera(cu);
            mMap.animateCamera(cu);
        }
        else {
            FileLog.d(TAG, "updateToPreviewMode with null map fragment or it's view");
            // Without the map view the plain bounds form is used, which relies on the map already
            // having a size.
            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), padding));
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), padding));
        }

    }

    /**
     * Stored so the chosen mode survives reopening the map; written with both apply and commit.
     */
    private void updatePreviewButtonState(boolean value) {
        if (mSharedPreferencesManager != null) {
            mSharedPreferencesManager.putBoolean("preview_toggle", value);
            mSharedPreferencesManager.apply();
            mSharedPreferencesManager.commit();
        }
    }

    /**
     * Read from preferences on every call; before anything is stored the resource
     * land_on_preview_map_for_first_time decides.
     */
    private boolean getPreviewButtonState() {

        boolean defaultValue = getResources().getBoolean(R.bool.land_on_preview_map_for_first_time);
        if (mSharedPreferencesManager != null) {
            defaultValue = mSharedPreferencesManager.getBoolean("preview_toggle", defaultValue);
        }

        return defaultValue;
    }

    /**
     * setChecked notifies the listener only when the state changes, so when the toggle already
     * matches, the mode method is called directly.
     */
    private void initPreviewUI() {
        if (mExtraToggleButton != null) {
            mExtraToggleButton.setVisibility(View.VISIBLE);
            if(getPreviewButtonState()){
                FileLog.d(TAG, "initPreviewUI for previewMode");
                if(mExtraToggleButton.isChecked()){
                    openPreviewMode();
                } else {
                    mExtraToggleButton.setChecked(true);
                }
            } else {
                FileLog.d(TAG, "initPreviewUI for openMyLocationMode");
                if(!mExtraToggleButton.isChecked()){
                    openMyLocationMode();
                } else {
                    mExtraToggleButton.setChecked(false);
                }
            }
        }
    }

    /**
     * Shown only while attached; OK finishes the activity with RESULT_OK and
     * "extra_tour_buy_command" set to true.
     */
    private void showBuyTourPopup() {
        if (isAdded() && mActivity != null) {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
            alertDialogBuilder.setMessage(getString(R.string.buy_tour_message));
            alertDialogBuilder.setNeutralButton(getString(R.string.popup_button_ok), (dialog, which) -> {
                Intent intent = new Intent();
                intent.putExtra("extra_tour_buy_command", true);
                mActivity.setResult(Activity.RESULT_OK, intent);
                mActivity.finish();
            });

            Log.d(TAG, "Showing alert dialog: " + getString(R.string.buy_tour_message));
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * Adds the offline tile overlay when the network is unavailable or custom maps are enabled
     */
    private void addOfflineTilesOverlay() {
        // Offline tiles replace the base map when there is no network or the custom maps feature
        // is on.
        if (!isNetworkAvailable() || getResources().getBoolean(R.bool.enable_custom_maps_feature)) {
            // MAP_TYPE_NONE hides the online base tiles, so only the overlay shows.
            mMap.setMapType(GoogleMap.MAP_TYPE_NONE);
            File tileDir = new File(contentPath);

            final int maxZoom = getResources().getInteger(R.integer.max_zoom_level_supported_for_offline_mode);
            mMap.addTileOverlay(new TileOverlayOptions().tileProvider(new CustomMapTileProvider(tileDir, maxZoom)).zIndex(1.0f));
            mMap.setMinZoomPreference(0.0f);
            // Zoom is capped at the highest level the offline tiles support.
            mMap.setMaxZoomPreference(maxZoom);
            if (tourRooms != null && !tourRooms.isEmpty()) {
                TMansionRoom room = tourRooms.get(0);
                LatLng firstTourRoom = new LatLng(Double.parseDouble(room.getRoomLattitude()), Double.parseDouble(room.getRoomLongitude()));
                // Centers on the first room at the one-mile zoom, then initPreviewUI applies the
                // stored mode again, which may move the camera again.
                updateToDefaultCamera(firstTourRoom);
            }
            initPreviewUI();
        }
    }

    /**
     * True only when an active network reports connected; a missing ConnectivityManager counts as
     * offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm == null)
            return false;
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Stored under "user_opted": true for info-window taps, false for geofence triggers.
     */
    private void updateUserOptForAutoNavigationToRoom(boolean value) {
        if (mSharedPreferencesManager != null) {
            mSharedPreferencesManager.putBoolean("user_opted", value);
            mSharedPreferencesManager.apply();
            mSharedPreferencesManager.commit();
        }
    }

    /**
     * Direction View Implementation
     */

    private LinearLayout directionTicker;
    /**
     * Direction views are bound only when turn-by-turn is enabled and stay null otherwise, so
     * their users check for null.
     */
    private ImageView directionArrow;
    private TextView directionText;
    private TextView distanceText;
    /**
     * Lines of the drawn route; non-empty means a route is shown, which isPolylineAvailable
     * reports.
     */
    private List<Polyline> polylinePaths;
    /**
     * All route points flattened for the deviation check; clearDirectionPolyline sets it to null.
     */
    private List<LatLng> polylinePoints;
    private ImageButton startNavigation;
    /**
     * Step currently shown in the ticker and used for the distance text; onStepStarted compares by
     * reference.
     */
    private Step ongoingStep;
    /**
     * Created in initDirectionView only when turn-by-turn is on; null otherwise.
     */
    private MapPresentable mapPresentable;
    private DialogFactory dialogFactory;
    /**
     * Redraws a cached direction response via the presenter; posted by manageNavigationModeFlag.
     */
    private final Runnable showDirectionFromJson = new Runnable() {
        @Override
        public void run() {
            FileLog.d(TAG, " showDirectionFromJson.run()");
            if (mapPresentable != null) {
                mapPresentable.showDirectionFromJson();
            }
        }
    };
    /**
     * Posted by manageNavigationModeFlag to route to the chosen stop once the map is ready.
     */
    private final Runnable openNavigationModeTillStop = () -> {
        FileLog.d(TAG, " openNavigationModeTillStop.run()");
        openNavigationModeTillChosenStop();
    };

    /**
     * Route lines follow the ticker's visibility; does nothing when turn-by-turn is off or the
     * ticker was not bound.
     */
    private void manageDirectionTickerVisibility(int visibility) {
        if(directionTicker != null && isTurnByTurnNavigationEnabled()) {
            directionTicker.setVisibility(visibility);
            if (isPolylineAvailable()) {
                for (Polyline line : polylinePaths) {
                    line.setVisible(visibility == View.VISIBLE);
                }
            }
        }
    }

    /**
     * Visible only when asked for, no cached direction exists and no navigation request is
     * pending; the click listener is attached only when visible is true and turn-by-turn is on.
     */
    private void manageStartNavigationVisibility(boolean visible){
        if(startNavigation == null)
            return;

        boolean condition = visible && !mapPresentable.isDirectionJsonPresent() && !openNavigationMode;
        startNavigation.setVisibility(condition ? View.VISIBLE : View.GONE);
        if(!visible || !isTurnByTurnNavigationEnabled()){
            startNavigation.setVisibility(condition ? View.VISIBLE : View.GONE);
        } else {
            startNavigation.setOnClickListener(view -> onStartNavigationClick());
        }
    }

    /**
     * Within 500 m of the first room it routes the whole tour from here; farther away, or with no
     * known location, it asks via the choice popup.
     */
    private void onStartNavigationClick() {
        if (isStartTourLocation()) {
            mapPresentable.startCompleteDirectionMode(getCurrentLocationLatLng());
        } else {
            displayChoicePopup(getResources().getString(R.string.message_start_direction));
        }
    }

    /**
     * Uses the last accepted location, then the tracker's last known one; null when neither
     * exists. Relies on a tracker instance when no location was accepted yet.
     */
    private LatLng getCurrentLocationLatLng(){
        Location location = mCurrentLocation;
        if (location == null) {
            location = TourGeofenceTracker.getInstance().getLastKnownLocation();
        }
        if (location != null) {
            return new LatLng(location.getLatitude(), location.getLongitude());
        }
        return null;
    }

    /**
     * Routes from the current location to tourRooms[mRoomIndex], passing all rooms; if the room
     * list or location is missing it sets openNavigationMode again so a later location update
     * retries.
     */
    private void openNavigationModeTillChosenStop() {
        FileLog.d(TAG, "openNavigationMode");
        TMansionRoom room = null;
        if(tourRooms != null){
            room = tourRooms.get(mRoomIndex);
        }

        LatLng currentLocation = getCurrentLocationLatLng();
        if (room != null && currentLocation != null) {
            LatLng latLng = new LatLng(Location.convert(room.getRoomLattitude()), Location.convert(room.getRoomLongitude()));
            mapPresentable.startDirectionModeTillStop(tourRooms, currentLocation, latLng);
            openNavigationMode = false;
        } else {
            openNavigationMode = true;
            FileLog.d(TAG, "can't open openNavigationMode as current location is null");
        }
    }

    /**
     * results[0] is the distance in meters to the first room, e.g. 320 allows navigation and 750
     * does not.
     */
    private boolean isStartTourLocation() {
        LatLng currentLocation = getCurrentLocationLatLng();
        boolean canOpenNavigationMode = false;
        if (currentLocation != null && tourRooms != null && tourRooms.size() > 0) {
            TMansionRoom room = tourRooms.get(0);
            float[] results = new float[3];
            Location.distanceBetween(currentLocation.latitude, currentLocation.longitude,
                    Location.convert(room.getRoomLattitude()), Location.convert(room.getRoomLongitude()), results);
            float distanceTo = results[0];
            FileLog.d(TAG, "isStartTourLocation with distanceResultInMeters :" + distanceTo);
            if (distanceTo <= START_TOUR_DISTANCE_OFFSET) {
                canOpenNavigationMode = true;
            }
        }
        return canOpenNavigationMode;
    }

    /**
     * "Start tour" routes the whole tour from the current location, doing nothing if it is
     * unknown; "choose stop" opens the host's stop chooser. Button taps dismiss, which does not
     * trigger the cancel listener.
     */
    private void displayChoicePopup(final String message) {
        ViewGroup v = (ViewGroup) LayoutInflater.from(mActivity).inflate(R.layout.layout_warning_dialog_fragment, null);
        TextView positiveTextView = v.findViewById(R.id.button3);
        TextView neutralTextView = v.findViewById(R.id.button2);
        TextView title = v.findViewById(R.id.alertTitle);
        TextView popupMessage = v.findViewById(R.id.message);
        if(positiveTextView != null){
            positiveTextView.setText(getResources().getString(R.string.button_start_tour));
            TypefaceUtils.setTypeFace(positiveTextView, Typeface.NORMAL);
        }
        if(neutralTextView != null){
            neutralTextView.setText(getResources().getString(R.string.button_choose_stop));
            TypefaceUtils.setTypeFace(neutralTextView, Typeface.NORMAL);
        }
        if (popupMessage != null) {
            popupMessage.setText(message);
            TypefaceUtils.setTypeFace(popupMessage, Typeface.NORMAL);
        }
        TypefaceUtils.setTypeFace(title, Typeface.NORMAL);

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setView(v);
        final Dialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(positiveTextView != null)
            positiveTextView.setOnClickListener(view -> {
                dialog.dismiss();
                LatLng currentLocation = getCurrentLocationLatLng();
                if(currentLocation != null)
                    mapPresentable.startCompleteDirectionMode(currentLocation);
            });
        if(neutralTextView != null)
            neutralTextView.setOnClickListener(view -> {
                dialog.dismiss();
                if(mActivity != null && mActivity instanceof TourMapActivity){
                    ((TourMapActivity) mActivity).openChooseStopScreen();
                } else if (mActivity instanceof FloorMapActivity) {
                    ((FloorMapActivity) mActivity).openChooseStopScreen();
                }
            });

        // Only cancelling, by back or outside tap, clears the deviation guard here.
        dialog.setOnCancelListener(dialogInterface -> isDeviateActionTaken = false);
        dialog.show();
    }

    @Override
    public void onDirectionRequestInitiated() {
        // Progress stays up for the request; completion or failure hides it.
        showProgress(true);
    }

    @Override
    public void onDirectionRequestComplete() {
        showProgress(false);
    }

    @Override
    public void onDirectionRequestFailed() {
        showProgress(false);
        // A failure clears the deviation guard, so a later deviation can prompt again.
        isDeviateActionTaken = false;
        Toast.makeText(mActivity, getResources().getString(R.string.message_not_able_to_find_direction), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDirectionSuccess(List<Step> steps) {
        // The tracker's ongoing step lets the ticker resume where the user is rather than at the
        // first step; empty steps draw nothing but still hide progress and clear the guard.
        Step ongoingStep = null;
        if(TourGeofenceTracker.getInstance() != null){
            ongoingStep = TourGeofenceTracker.getInstance().getOngoingStep();
        }
        if (!steps.isEmpty()) {
            Log.d(TAG, "onDirectionSuccess with steps count " + steps.size());
            addDirectionPolylineToMap(steps, ongoingStep);
            manageDirectionTickerVisibility(getPreviewButtonState() ? View.GONE : View.VISIBLE);
        }
        isDeviateActionTaken = false;
        showProgress(false);
    }

    /**
     * Clears any earlier route and tracker steps first, then draws the new lines, collects their
     * points, gives a copy of the steps to the tracker and fills the ticker.
     */
    private void addDirectionPolylineToMap(List<Step> steps, Step ongoingStep) {
        List<Step> updatedSteps = new ArrayList<>(steps);
        manageStartNavigationVisibility(false);
        clearDirectionPolyline();
        polylinePaths = new ArrayList<>();
        polylinePoints = new ArrayList<>();
        ArrayList<PolylineOptions> polylineOptions = DirectionConverter.createTransitPolyline(mActivity, updatedSteps, 8, Color.GREEN, 8, Color.YELLOW);
        for (PolylineOptions option : polylineOptions) {
            Polyline polyline = mMap.addPolyline(option);
            polylinePaths.add(polyline);
            polylinePoints.addAll(polyline.getPoints());
        }

        setStepsGeofence(updatedSteps);
        // The tracker's ongoing step wins; without one the first step is used, and with no steps
        // the ticker is left alone.
        Step startStep = ongoingStep == null ?
                updatedSteps.size() > 0 ? updatedSteps.get(0) : null : ongoingStep;
        updateDirectionTickerForStepStart(startStep);
    }

    private void setStepsGeofence(List<Step> steps) {
        if (TourGeofenceTracker.getInstance() != null) {
            TourGeofenceTracker.getInstance().setStepsToMonitor(steps);
        }
    }

    private boolean isPolylineAvailable(){
        return polylinePaths != null && !polylinePaths.isEmpty();
    }

    /**
     * Removes lines from the map, empties both lists, setting the points list to null, and stops
     * step monitoring in the tracker.
     */
    private void clearDirectionPolyline() {
        if (polylinePaths != null) {
            for (Polyline line : polylinePaths) {
                line.remove();
            }
            polylinePaths.clear();
        }
        if (polylinePoints != null) {
            polylinePoints.clear();
            polylinePoints = null;
        }
        if (TourGeofenceTracker.getInstance() != null) {
            TourGeofenceTracker.getInstance().clearStepsToMonitor();
        }
    }

    private void showProgress(boolean show) {
        String message = getResources().getString(R.string.please_wait_finding_direction);
        // Passes this fragment as the cancel listener, so cancelling the progress dialog dismisses
        // it.
        dialogFactory.showProgressDialog(message, show, mActivity, this);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }

    @Override
    public void onStepStarted(Step step) {
        // Reference comparison: the same Step object again does not redraw the ticker.
        if (ongoingStep != step) {
            updateDirectionTickerForStepStart(step);
        }
    }

    /**
     * A null step keeps the previous ticker; the last step shows a fixed guideline with a straight
     * arrow, other steps show their HTML instruction as plain text.
     */
    private void updateDirectionTickerForStepStart(Step step) {
        Log.d(TAG, "updateDirectionTickerForStepStart");
        if (step == null) {
            return;
        }
        ongoingStep = step;
        FileLog.d(TAG, "Updated ongoingStep is " + ongoingStep.getHtmlInstruction());
        String direction;
        String maneuver;
        if (isLastStep(step)) {
            direction = getResources().getString(R.string.last_step_direction_guideline);
            maneuver = "straight";
        } else {
            String html = step.getHtmlInstruction();
            direction = Html.fromHtml(html).toString();
            maneuver = step.getManeuver();
        }
        updateDirectionText(direction);
        updateDirectionArrow(maneuver);
    }

    private void updateDirectionText(String text) {
        if(directionText == null)
            return;
        Log.d(TAG, "updateDirectionText: " + text);
        directionText.setText(text);
    }

    private void updateDirectionArrow(String maneuver) {
        if(directionArrow == null)
            return;

        // -1 means the presenter has no arrow for the maneuver, and the previous image stays.
        int resId = mapPresentable.getDirectionArrowResId(maneuver);
        if (resId != -1) {
            Log.d(TAG, "updateDirectionArrow: " + maneuver);
            directionArrow.setImageResource(resId);
        }
    }

    private boolean isLastStep(Step step) {
        // Without a tracker no step counts as the last one.
        if (TourGeofenceTracker.getInstance() != null) {
            return TourGeofenceTracker.getInstance().isLastStep(step);
        } else {
            return false;
        }
    }

    /**
     * Deleting the cached direction also stops manageNavigationModeFlag from restoring the route
     * later and lets the start button show again.
     */
    private void onStopDirection() {
        clearDirectionPolyline();
        mapPresentable.deleteDirectionJsonFile();
        manageDirectionTickerVisibility(View.GONE);
        manageStartNavigationVisibility(true);
    }

    private void initDirectionView(View view) {
        // Without a view or with turn-by-turn off nothing is bound and the presenter stays null.
        if (view == null || !isTurnByTurnNavigationEnabled()) {
            return;
        }

        startNavigation = view.findViewById(R.id.start_navigation);
        if(startNavigation != null){
            startNavigation.setVisibility(View.GONE);
        }
        directionTicker = view.findViewById(R.id.direction_ticker);
        directionArrow = view.findViewById(R.id.direction_icon);
        directionText = view.findViewById(R.id.direction_text);
        distanceText = view.findViewById(R.id.distance_text);
        ImageView stopIcon = view.findViewById(R.id.stop_direction);
        stopIcon.setOnClickListener(view1 -> onStopDirection());
        manageDirectionTickerVisibility(View.GONE);
        // Created last, with this fragment as the view the presenter reports to.
        mapPresentable = new MapPresenter(mActivity, TourMapViewFragment.this, new WayPointManagerImpl(mActivity));
    }

    private boolean isTurnByTurnNavigationEnabled() {
        return isTurnByTurnEnabled;
    }
}
