package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Process;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
 * Stand-in for the Google Maps SDK's GoogleMap (the SDK needs Google Play services, which no host
 * here has). It draws no map: it keeps what the app puts on it (markers, circles, lines, tile
 * overlays, camera, padding, map type, listeners) for a run to read, and it takes a user's taps
 * through the perform... methods, answering them as the SDK does: a marker tap that the app's
 * listener does not consume centres the marker and opens its info window, built by the app's
 * {@link InfoWindowAdapter} and shown in the map view; a tap on that window goes to the app's
 * info-window listener.
 * <p>
 * The map view holds the my-location button and the compass as views tagged
 * "GoogleMapMyLocationButton" and "GoogleMapCompass" in a RelativeLayout, at the top right and
 * top left. The button shows while the my-location layer and the button setting are on, and
 * clicking it is a {@link #performMyLocationButtonClick()}; the compass shows while it is enabled
 * and the camera is rotated or tilted.
 */
public final class GoogleMap {

    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;

    private static final String TAG_MY_LOCATION_BUTTON = "GoogleMapMyLocationButton";
    private static final String TAG_COMPASS = "GoogleMapCompass";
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
     * Builds a marker's info window: the whole window from getInfoWindow, or, when that returns
     * null, only its contents from getInfoContents inside the default frame. When both return
     * null the default window shows the title and snippet.
     */
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final Context mContext;
    private final FrameLayout mMapView;
    private final UiSettings mUiSettings;
    private final View mMyLocationButton;
    private final View mCompass;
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
    private OnMapClickListener mOnMapClickListener;
    private OnMapLongClickListener mOnMapLongClickListener;
    private Marker mInfoWindowMarker;
    private View mInfoWindowView;

    /**
     * @param mapView the view standing for the map; the controls go into it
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
        myLocationButton.setOnClickListener(view -> performMyLocationButtonClick());
        mMyLocationButton = addControl(controls, myLocationButton, TAG_MY_LOCATION_BUTTON, RelativeLayout.ALIGN_PARENT_RIGHT);
        ImageView compass = new ImageView(context);
        compass.setImageResource(android.R.drawable.ic_menu_compass);
        mCompass = addControl(controls, compass, TAG_COMPASS, RelativeLayout.ALIGN_PARENT_LEFT);
        refreshControls();
    }

    private View addControl(RelativeLayout controls, View control, String tag, int sideRule) {
        int size = dp(CONTROL_SIZE_DP);
        int margin = dp(CONTROL_MARGIN_DP);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(sideRule);
        params.setMargins(margin, margin, margin, margin);
        control.setTag(tag);
        controls.addView(control, params);
        return control;
    }

    private int dp(int value) {
        return Math.round(value * getDensity());
    }

    FrameLayout getMapView() {
        return mMapView;
    }

    float getDensity() {
        return mContext.getResources().getDisplayMetrics().density;
    }

    /**
     * Shows or hides the my-location button and the compass after a setting or the camera
     * changed.
     */
    void refreshControls() {
        mMyLocationButton.setVisibility(mMyLocationEnabled && mUiSettings.isMyLocationButtonEnabled()
                ? View.VISIBLE : View.GONE);
        boolean rotated = mCameraPosition.bearing != 0f || mCameraPosition.tilt != 0f;
        mCompass.setVisibility(mUiSettings.isCompassEnabled() && rotated ? View.VISIBLE : View.GONE);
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
        refreshControls();
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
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

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mOnMapLongClickListener = listener;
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
        refreshControls();
        if (mOnCameraChangeListener != null) {
            mOnCameraChangeListener.onCameraChange(mCameraPosition);
        }
    }

    public void setMinZoomPreference(float minZoom) {
        mMinZoom = minZoom;
        mMaxZoom = Math.max(mMaxZoom, minZoom);
        keepZoomInRange();
    }

    public void setMaxZoomPreference(float maxZoom) {
        mMaxZoom = maxZoom;
        mMinZoom = Math.min(mMinZoom, maxZoom);
        keepZoomInRange();
    }

    private void keepZoomInRange() {
        if (mCameraPosition.zoom < mMinZoom || mCameraPosition.zoom > mMaxZoom) {
            applyCamera(mCameraPosition);
        }
    }

    public float getMinZoomLevel() {
        return mMinZoom;
    }

    public float getMaxZoomLevel() {
        return mMaxZoom;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        mPadding.set(left, top, right, bottom);
    }

    /**
     * @return a copy of the padding set last, in pixels
     */
    public Rect getPadding() {
        return new Rect(mPadding);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        mMarkers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        mCircles.add(circle);
        return circle;
    }

    public Polyline addPolyline(PolylineOptions options) {
        return new Polyline(mPolylines, options);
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
     * @return the marker whose info window is open, or null
     */
    public Marker getInfoWindowMarker() {
        return mInfoWindowMarker;
    }

    /**
     * @return the open info window's view (a child of the map view), or null
     */
    public View getInfoWindowView() {
        return mInfoWindowView;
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
     * A user taps the map where there is no marker: an open info window closes.
     */
    public void performMapClick(LatLng point) {
        hideInfoWindow();
        if (mOnMapClickListener != null) {
            mOnMapClickListener.onMapClick(point);
        }
    }

    public void performMapLongClick(LatLng point) {
        if (mOnMapLongClickListener != null) {
            mOnMapLongClickListener.onMapLongClick(point);
        }
    }

    /**
     * A user taps the my-location button; nothing happens while the button is not shown. Unless
     * the listener handles it, the camera centres on the device's last known GPS fix.
     */
    public void performMyLocationButtonClick() {
        if (mMyLocationButton.getVisibility() != View.VISIBLE) {
            return;
        }
        if (mOnMyLocationButtonClickListener != null
                && mOnMyLocationButtonClickListener.onMyLocationButtonClick()) {
            return;
        }
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location != null) {
            animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder(mCameraPosition)
                    .target(new LatLng(location.getLatitude(), location.getLongitude())).build()));
        }
    }

    private void showInfoWindow(Marker marker) {
        View window = null;
        if (mInfoWindowAdapter != null) {
            window = mInfoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                View contents = mInfoWindowAdapter.getInfoContents(marker);
                if (contents != null) {
                    window = frame(contents);
                }
            }
        }
        if (window == null) {
            if (marker.getTitle() == null) {
                return;
            }
            window = frame(defaultContents(marker));
        }
        hideInfoWindow();
        detach(window);
        window.setOnClickListener(view -> performInfoWindowClick());
        mMapView.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mInfoWindowMarker = marker;
        mInfoWindowView = window;
    }

    private void hideInfoWindow() {
        if (mInfoWindowView != null) {
            mMapView.removeView(mInfoWindowView);
        }
        mInfoWindowMarker = null;
        mInfoWindowView = null;
    }

    /**
     * The default info window: a white box around the contents.
     */
    private View frame(View contents) {
        detach(contents);
        FrameLayout frame = new FrameLayout(mContext);
        frame.setBackgroundColor(Color.WHITE);
        frame.setPadding(dp(8), dp(8), dp(8), dp(8));
        frame.addView(contents);
        return frame;
    }

    private View defaultContents(Marker marker) {
        LinearLayout contents = new LinearLayout(mContext);
        contents.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(mContext);
        title.setText(marker.getTitle());
        contents.addView(title);
        if (marker.getSnippet() != null) {
            TextView snippet = new TextView(mContext);
            snippet.setText(marker.getSnippet());
            contents.addView(snippet);
        }
        return contents;
    }

    /**
     * Adapters may hand back the same view for every marker, still attached to the last window.
     */
    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
