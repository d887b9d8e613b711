package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Process;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Google Maps SDK's GoogleMap (the SDK needs Google Play services, which no
 * host here has). It draws no map: it keeps what the app puts on it (markers, circles, lines, tile
 * overlays, camera, padding, map type) for a run to read, and it takes a user's taps on a marker
 * and on its info window through {@link #performMarkerClick} and {@link #performInfoWindowClick},
 * answering them as the SDK does: a marker tap that the app's listener does not consume centres
 * the marker and opens its info window, built by the app's {@link InfoWindowAdapter} and shown in
 * the map view; a tap on that window goes to the app's info-window listener.
 * <p>
 * The map view holds the my-location button, a view tagged "GoogleMapMyLocationButton" at the top
 * right of a RelativeLayout. It shows while the my-location layer and the button setting are on;
 * clicking it goes to the app's my-location listener.
 */
public final class GoogleMap {

    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;

    private static final String TAG_MY_LOCATION_BUTTON = "GoogleMapMyLocationButton";
    private static final float DEFAULT_MIN_ZOOM = 2f;
    private static final float DEFAULT_MAX_ZOOM = 21f;
    private static final int CONTROL_SIZE_DP = 48;
    private static final int CONTROL_MARGIN_DP = 12;

    public interface OnMarkerClickListener {
        /**
         * @return true when the tap is handled, so the map neither centres the marker nor opens
         * its info window
         */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMyLocationButtonClickListener {
        /**
         * @return true when the tap is handled, so the map does not centre on the device
         */
        boolean onMyLocationButtonClick();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    /**
     * Builds a marker's info window. This map shows the whole window from getInfoWindow, and no
     * window when that returns null: the app's adapter builds one for every marker with a title,
     * so the SDK's framed getInfoContents and its default window are not stood in.
     */
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final Context mContext;
    private final FrameLayout mMapView;
    private final UiSettings mUiSettings;
    private final View mMyLocationButton;
    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<Circle> mCircles = new ArrayList<>();
    private final List<Polyline> mPolylines = new ArrayList<>();
    private final List<TileOverlay> mTileOverlays = new ArrayList<>();
    private final Rect mPadding = new Rect();
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), DEFAULT_MIN_ZOOM, 0f, 0f);
    private float mMinZoom = DEFAULT_MIN_ZOOM;
    private float mMaxZoom = DEFAULT_MAX_ZOOM;
    private int mMapType = MAP_TYPE_NORMAL;
    private boolean mMyLocationEnabled;
    private InfoWindowAdapter mInfoWindowAdapter;
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private OnMyLocationButtonClickListener mOnMyLocationButtonClickListener;
    private OnCameraChangeListener mOnCameraChangeListener;
    private Marker mInfoWindowMarker;
    private View mInfoWindowView;

    /**
     * @param mapView the view standing for the map; the my-location button goes into it
     */
    GoogleMap(Context context, FrameLayout mapView) {
        mContext = context;
        mMapView = mapView;
        mUiSettings = new UiSettings(this);

        RelativeLayout controls = new RelativeLayout(context);
        mapView.addView(controls, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageButton myLocationButton = new ImageButton(context);
        myLocationButton.setImageResource(android.R.drawable.ic_menu_mylocation);
        myLocationButton.setTag(TAG_MY_LOCATION_BUTTON);
        myLocationButton.setOnClickListener(view -> onMyLocationButtonClick());
        int size = Math.round(CONTROL_SIZE_DP * getDensity());
        int margin = Math.round(CONTROL_MARGIN_DP * getDensity());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.setMargins(margin, margin, margin, margin);
        controls.addView(myLocationButton, params);
        mMyLocationButton = myLocationButton;
        refreshMyLocationButton();
    }

    FrameLayout getMapView() {
        return mMapView;
    }

    float getDensity() {
        return mContext.getResources().getDisplayMetrics().density;
    }

    /**
     * Shows or hides the my-location button after the layer or the button setting changed.
     */
    void refreshMyLocationButton() {
        mMyLocationButton.setVisibility(mMyLocationEnabled && mUiSettings.isMyLocationButtonEnabled()
                ? View.VISIBLE : View.GONE);
    }

    public void setMapType(int type) {
        mMapType = type;
    }

    public int getMapType() {
        return mMapType;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /**
     * Turns the my-location layer on or off.
     *
     * @throws SecurityException when turning it on without fine or coarse location permission
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && !hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                && !hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or"
                    + " ACCESS_COARSE_LOCATION");
        }
        mMyLocationEnabled = enabled;
        refreshMyLocationButton();
    }

    private boolean hasPermission(String permission) {
        return mContext.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        mOnMyLocationButtonClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    /**
     * Taps on the bare map are not stood in, so this listener is never called.
     */
    public void setOnMapClickListener(OnMapClickListener listener) {
    }

    /**
     * Long presses on the map are not stood in, so this listener is never called.
     */
    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        applyCamera(update.positionOn(this));
    }

    /**
     * Nothing is drawn, so the animation ends at once: the camera is where it ends.
     */
    public void animateCamera(CameraUpdate update) {
        applyCamera(update.positionOn(this));
    }

    /**
     * Sets the camera, with the zoom held within the zoom preferences, and tells the camera
     * listener.
     */
    private void applyCamera(CameraPosition position) {
        float zoom = Math.max(mMinZoom, Math.min(mMaxZoom, position.zoom));
        mCameraPosition = new CameraPosition(position.target, zoom, position.tilt, position.bearing);
        if (mOnCameraChangeListener != null) {
            mOnCameraChangeListener.onCameraChange(mCameraPosition);
        }
    }

    /**
     * Holds the zoom of later camera moves at or above minZoom.
     */
    public void setMinZoomPreference(float minZoom) {
        mMinZoom = minZoom;
    }

    /**
     * Holds the zoom of later camera moves at or below maxZoom.
     */
    public void setMaxZoomPreference(float maxZoom) {
        mMaxZoom = maxZoom;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        // The padding is only kept. Unlike in the SDK, where padding shifts the map's centre and
        // its controls, camera fits and the my-location button here ignore it.
        mPadding.set(left, top, right, bottom);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        mCircles.add(circle);
        return circle;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(mPolylines, options);
        mPolylines.add(polyline);
        return polyline;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(options);
        mTileOverlays.add(overlay);
        return overlay;
    }

    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(mMarkers);
    }

    public List<Circle> getCircles() {
        return Collections.unmodifiableList(mCircles);
    }

    /**
     * @return the lines on the map, without those removed
     */
    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(mPolylines);
    }

    public List<TileOverlay> getTileOverlays() {
        return Collections.unmodifiableList(mTileOverlays);
    }

    /**
     * A user taps the marker.
     */
    public void performMarkerClick(Marker marker) {
        if (mOnMarkerClickListener != null && mOnMarkerClickListener.onMarkerClick(marker)) {
            return;
        }
        animateCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition.Builder(mCameraPosition).target(marker.getPosition()).build()));
        showInfoWindow(marker);
    }

    /**
     * A user taps the open info window; nothing happens when none is open.
     */
    public void performInfoWindowClick() {
        if (mInfoWindowMarker != null && mOnInfoWindowClickListener != null) {
            mOnInfoWindowClickListener.onInfoWindowClick(mInfoWindowMarker);
        }
    }

    /**
     * Unless the app's listener handles the tap, the camera centres on the device's last known
     * GPS fix.
     */
    private void onMyLocationButtonClick() {
        if (mOnMyLocationButtonClickListener != null
                && mOnMyLocationButtonClickListener.onMyLocationButtonClick()) {
            return;
        }
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // Unlike the SDK's layer, which follows its own location source, only the last GPS fix is
        // read here; with none, the tap does nothing.
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location != null) {
            animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder(mCameraPosition)
                    .target(new LatLng(location.getLatitude(), location.getLongitude())).build()));
        }
    }

    /**
     * Replaces the open info window, if any, with the marker's.
     */
    private void showInfoWindow(Marker marker) {
        View window = mInfoWindowAdapter != null ? mInfoWindowAdapter.getInfoWindow(marker) : null;
        if (window == null) {
            return;
        }
        if (mInfoWindowView != null) {
            mMapView.removeView(mInfoWindowView);
        }
        window.setOnClickListener(view -> performInfoWindowClick());
        // The window is centred in the map view, not anchored above its marker as in the SDK.
        mMapView.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mInfoWindowMarker = marker;
        mInfoWindowView = window;
    }
}
