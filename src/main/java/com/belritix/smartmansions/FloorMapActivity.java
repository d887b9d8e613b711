package com.belritix.smartmansions;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.data.TCrossPoint;
import com.belritix.smartmansions.data.TMansionRoom;
import com.belritix.smartmansions.data.TTour;
import com.belritix.smartmansions.data.ride.TRide;
import com.belritix.smartmansions.fragments.FloorListFragment;
import com.belritix.smartmansions.fragments.FloorMapViewFragment;
import com.belritix.smartmansions.fragments.MainMenuFragment;
import com.belritix.smartmansions.fragments.TourMapViewFragment;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.FloorListItem;
import com.belritix.smartmansions.utils.SharedPreferencesManager;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;

/**
 * Floor screen of one tour, the plain counterpart of TourMapActivity: a toggle switches
 * fragment_container between the room list (FloorListFragment) and the floor plan of the selected
 * room (FloorMapViewFragment), or, for a Google-map tour in builds without the advanced map screen,
 * the map of stops (TourMapViewFragment). It answers its caller as TourMapActivity does: the
 * fragments set RESULT_OK with extra_room_position or extra_tour_buy_command, home sets
 * RESULT_CANCELED with extra_result_data, back sets RESULT_CANCELED. It closes itself in onCreate
 * when the selected room index is not valid for the loaded room list.
 */
public class FloorMapActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Screen name passed to the instrumentation for a full tour; TAG_DEMO is used when TourType is
     * 1.
     */
    public static final String TAG = "FloorMapView";
    public static final String TAG_DEMO = "DemoFloorMapView";
    private TMansionRoom mCurrentRoom;
    /**
     * Set to true every time the list is shown, and read and reset only through getIgnoreMapClick
     * and setIgnoreMapClick.
     */
    private boolean mIgnoreMapClick = false;
    private String mMansionId;
    private int mTourType = 0;
    private String mTourName;
    private TTour mTour;
    private TRide mRide;
    private int mRoomPosition;
    private String mFloorName;
    private ToggleButton mViewToggle;
    private ArrayList<TMansionRoom> mRoomList = null;
    private ArrayList<TCrossPoint> mCrossPoints = null;
    private String mKmlPath, mContentPath;
    private boolean mOpenMapsFirst = false;
    private boolean isGoogleMap;
    private boolean shouldStartNavigationMode = false;
    private boolean turnByTurnNavigationEnabled = false;
    /**
     * Set only by openChooseStopScreen. Nothing in this class clears it, so it stays set for the
     * life of the screen.
     */
    private boolean mChoosingStop = false;
    private SharedPreferencesManager mSharedPreferencesManager;

    /**
     * The enlarged floor plan shown over the whole screen by zoomImageFromThumb; non-null only
     * while it is shown.
     */
    private ImageView mExpandedImageView;
    /**
     * Kept so that zoomOutImage shrinks the image back into the same view it grew from.
     */
    private View mZoomThumbView;

    public FloorMapActivity() {
        super(R.string.app_name);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FileLog.d(TAG, "onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_floor_map);
        // Lays the content out as if the navigation bar were hidden, so the container spans the
        // full height.
        findViewById(R.id.container).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        // Keeps the screen awake while the plan or the map is on screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Holds user_opted, which this screen writes on back and on home.
        mSharedPreferencesManager = new SharedPreferencesManager(getApplicationContext(), "smartmantionsprefsfile");

        // The same extras as TourMapActivity; -1 means no room was selected and closes the screen.
        mMansionId = getIntent().getStringExtra("extra_mansion_id");
        mTourType = getIntent().getIntExtra("TourType", 0);
        mTourName = getIntent().getStringExtra("extra_mansion_tour_name");
        mRoomPosition = getIntent().getIntExtra("SelectedRoom", -1);
        mFloorName = getIntent().getStringExtra("SelectedFloorName");
        mOpenMapsFirst = getIntent().getBooleanExtra("ShowMaps", false);
        shouldStartNavigationMode = getIntent().getBooleanExtra("ShowNavigation", false);
        turnByTurnNavigationEnabled = getIntent().getBooleanExtra("ShowTurnByTurnNavigation", false);
        // TextUtils.equals accepts null, so a missing MapType counts as not a Google map.
        isGoogleMap = TextUtils.equals(getIntent().getStringExtra("MapType"), "google");

        // Navigation needs the map, so it forces the map-first layout whatever ShowMaps said.
        if (shouldStartNavigationMode) {
            mOpenMapsFirst = true;
        }

        if (mFloorName != null) {
            // Tracking is sent only when the caller named a floor.
            sendEventTracking(TAG, mFloorName);
        }

        // Ride builds find a TRide on the user and leave mTour null, as TourMapActivity does.
        if (!TextUtils.isEmpty(mMansionId) || !TextUtils.isEmpty(mTourName)) {
            if (getResources().getBoolean(R.bool.enable_ride_feature)) {
                mRide = ((SmartMansionApplication) getApplication()).getSmartMansionApp().getUser().findTourByName(mTourName);
                if (mRide != null) {
                    mRoomList = mRide.getRoomList();
                    mKmlPath = mRide.getKmlPath();
                    mContentPath = mRide.getContentPath();
                    mCrossPoints = mRide.getCrossPointList();
                }
            } else {
                mTour = ((SmartMansionApplication) getApplication()).getSmartMansionApp().getMansion(mMansionId).findTourByName(mTourName);
                if (mTour != null) {
                    mRoomList = mTour.getRoomList();
                    mCrossPoints = mTour.getCrossPointList();
                    mKmlPath = mTour.getKmlFilePath();
                    mContentPath = mTour.getContentPath();
                }
            }
        }

        initializeBaseView();

        TextView backButton = findViewById(R.id.floor_navigation_back_button);
        TypefaceUtils.setTypeFace(backButton, Typeface.NORMAL);
        backButton.setOnClickListener(this);
        findViewById(R.id.action_bar_menu_button).setOnClickListener(this);

        // The index must point into the loaded list. For example, with 5 rooms only 0 to 4 pass,
        // and the default -1 never passes.
        if (mRoomList != null && mRoomPosition >= 0 && mRoomPosition < mRoomList.size()) {
            mCurrentRoom = mRoomList.get(mRoomPosition);
            mViewToggle = findViewById(R.id.toggle_button);
            enableNavigationBar();
        } else {
            mCurrentRoom = null;
            // finish() only schedules the close, and onCreate carries on below. In that case
            // mViewToggle stays null and no fragment is shown, so the code below must not rely on
            // either.
            finish();
        }

        // Without the sliding menu, touches above never open it, and the menu button acts as home
        // instead (see onClick).
        if (mFeatureConfiguration.isSlidingMenuEnabled()) {
            setBehindContentView(R.layout.menu_frame);
            getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new MainMenuFragment(), "mainMenuFragment").commit();
            getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        } else {
            getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        }
    }

    /**
     * Shows the first view (the map when ShowMaps or ShowNavigation is set, otherwise the list) with
     * the toggle checked; unchecking it shows the other view. The background drawable tells which
     * view comes first, as in TourMapActivity, and the label names the view a tap shows.
     */
    private void enableNavigationBar() {
        if (mOpenMapsFirst) {
            mViewToggle.setTextOn(getString(R.string.floor_map_show_list_text));
            mViewToggle.setTextOff(getString(R.string.floor_map_show_map_text));
            mViewToggle.setBackgroundResource(R.drawable.btn_switch);
        } else {
            mViewToggle.setTextOn(getString(R.string.floor_map_show_map_text));
            mViewToggle.setTextOff(getString(R.string.floor_map_show_list_text));
            mViewToggle.setBackgroundResource(R.drawable.btn_switch_list);
        }
        // Checked before the listener is set, so showing the first view below is the only switch.
        mViewToggle.setChecked(true);
        mViewToggle.setOnCheckedChangeListener((button, isChecked) -> {
            // Worked example: when the map comes first, checked shows the map and unchecked the
            // list. When the list comes first, checked (true != false) shows the list and
            // unchecked the map.
            if (isChecked == mOpenMapsFirst) {
                goToFloorMapFragment();
            } else {
                goToFloorListFragment();
            }
        });
        if (mOpenMapsFirst) {
            goToFloorMapFragment();
        } else {
            goToFloorListFragment();
        }
    }

    /**
     * "Choose stop" on the map: shows the list, and the stop chosen there is answered with
     * extra_navigation_data, as TourMapActivity's list does, so the caller routes to it.
     */
    public void openChooseStopScreen() {
        mChoosingStop = true;
        // Switches to the list by firing the listener with the list state. If the toggle already
        // shows the list, no change fires and nothing is replaced.
        mViewToggle.setChecked(!mOpenMapsFirst);
    }

    public boolean isChoosingStop() {
        return mChoosingStop;
    }

    /**
     * TourMapViewFragment calls back into this screen only when the advanced map screen is off
     * (otherwise it expects TourMapActivity), so it is used here only then; every other case shows
     * the floor plan image of the selected room.
     */
    private void goToFloorMapFragment() {
        Fragment content;
        // TourMapViewFragment takes the whole tour, including rides, cross points and navigation
        // flags. FloorMapViewFragment only needs the plan image of one room.
        if (isGoogleMap && !getResources().getBoolean(R.bool.enable_advance_map_feature)) {
            content = new TourMapViewFragment(mTour, mRide, mRoomList, mCrossPoints, mRoomPosition, mTourType,
                    mKmlPath, mContentPath, shouldStartNavigationMode, turnByTurnNavigationEnabled);
        } else {
            // mCurrentRoom is non-null here, because enableNavigationBar runs only after the room
            // index passed its check.
            content = new FloorMapViewFragment(mCurrentRoom.getMapPath());
        }
        // replace drops whichever view was shown before, so only one of the two is ever in
        // fragment_container.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, content).commit();
    }

    /**
     * The list holds every room of the tour in tour order, so the list position FloorListFragment
     * returns as extra_room_position is the tour index the caller expects, as is the geofence index
     * it receives. A new list is built each time, because the fragment clears its adapter, and with
     * it this list, when it is destroyed.
     */
    private void goToFloorListFragment() {
        mIgnoreMapClick = true;
        ArrayList<FloorListItem> roomDetails = new ArrayList<>();
        for (int i = 0; i < mRoomList.size(); i++) {
            TMansionRoom room = mRoomList.get(i);
            // The label joins number and title with a space. For example, room "12" titled "Hall"
            // shows as "12 Hall".
            roomDetails.add(new FloorListItem(room.getRoomNumber() + " " + room.getRoomTitle(),
                    i == mRoomPosition ? R.drawable.icon_current_audio_tour : 0,
                    room.getFloorName(), room.getTranscript(), i, room.getRoomStopAvailableText()));
        }
        Fragment content = new FloorListFragment(roomDetails, mRoomPosition, mFloorName, mTourType);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, content).commit();
    }

    /**
     * @return the tour shown here; null in ride builds, where the rooms come from a TRide, so
     * FloorListFragment's geofence and cross point handling (which work on a TTour) do nothing.
     */
    public TTour getTour() {
        return mTour;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mTourType == 1) {
            ((SmartMansionApplication) getApplication()).getInstrumentation().visitScreen(TAG_DEMO);
        } else {
            ((SmartMansionApplication) getApplication()).getInstrumentation().visitScreen(TAG);
        }
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        FileLog.d(TAG, "onClick for :" + id);
        // Without the sliding menu, the menu button does what home does.
        if (id == R.id.action_bar_menu_button) {
            if (mFeatureConfiguration.isSlidingMenuEnabled()) {
                getSlidingMenu().toggle();
            } else {
                onMenuHomePressed();
            }
        } else if (id == R.id.floor_navigation_back_button) {
            onBackPressed();
        }
    }

    /**
     * While the floor plan is enlarged, back only shrinks it. Otherwise back and home both store
     * user_opted as true before leaving, as in TourMapActivity.
     */
    @Override
    public void onBackPressed() {
        // Back is consumed here while the enlarged plan is showing.
        if (mExpandedImageView != null) {
            zoomOutImage();
            return;
        }
        // super.onBackPressed already closes the screen with whatever result is set. The
        // preference is still written after it.
        super.onBackPressed();
        updateUserOptForAutoNavigationToRoom(true);
        finish();
    }

    /**
     * The result tells the caller to close as well, so a home press unwinds the whole stack.
     */
    public void onMenuHomePressed() {
        updateUserOptForAutoNavigationToRoom(true);
        Intent resultIntent = new Intent();
        resultIntent.putExtra("extra_result_data", true);
        setResult(RESULT_CANCELED, resultIntent);
        finish();
    }

    private void updateUserOptForAutoNavigationToRoom(boolean value) {
        FileLog.d(TAG, "updateUserOptForAutoNavigationToRoom with value " + value);
        mSharedPreferencesManager.putBoolean("user_opted", value);
        mSharedPreferencesManager.commit();
    }

    public void setIgnoreMapClick(boolean ignoreMapClick) {
        mIgnoreMapClick = ignoreMapClick;
    }

    public boolean getIgnoreMapClick() {
        return mIgnoreMapClick;
    }

    /**
     * Shows the image at imagePath over the whole screen, growing it out of the thumb view (the
     * floor plan's enlarge button); a tap on it or back shrinks it into the thumb again.
     *
     * @param thumbView the view the image grows from
     * @param imagePath path of the image file
     */
    public void zoomImageFromThumb(final View thumbView, String imagePath) {
        mZoomThumbView = thumbView;
        mExpandedImageView = findViewById(R.id.expanded_image);
        // Drawable.createFromPath returns null when the file cannot be decoded, and the view then
        // grows empty.
        mExpandedImageView.setImageDrawable(Drawable.createFromPath(imagePath));
        mExpandedImageView.setOnClickListener(view -> zoomOutImage());
        // Worked example: a thumb 200 px wide in a container 1000 px wide gives a start scale of
        // 0.2.
        float startScale = pivotOnThumb(mExpandedImageView, thumbView);
        mExpandedImageView.setScaleX(startScale);
        mExpandedImageView.setScaleY(startScale);
        // Made transparent before it is made visible, so it never flashes at full size.
        mExpandedImageView.setAlpha(0f);
        mExpandedImageView.setVisibility(View.VISIBLE);
        mExpandedImageView.animate().scaleX(1f).scaleY(1f).alpha(1f)
                .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
    }

    /**
     * Shrinks the enlarged image back into its thumb view, then hides it.
     */
    private void zoomOutImage() {
        final ImageView expandedImageView = mExpandedImageView;
        // Cleared before the animation starts, so back during the shrink goes to normal back
        // handling. A second tap then cannot run zoomOutImage on null.
        mExpandedImageView = null;
        float endScale = pivotOnThumb(expandedImageView, mZoomThumbView);
        expandedImageView.animate().scaleX(endScale).scaleY(endScale).alpha(0f)
                .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                .withEndAction(() -> {
                    expandedImageView.setVisibility(View.GONE);
                    // Dropping the drawable lets the decoded plan image be freed once it is
                    // hidden.
                    expandedImageView.setImageDrawable(null);
                });
    }

    /**
     * Puts the pivot of the image, which fills the container, on the centre of the thumb view.
     *
     * @return the scale at which the image is as wide as the thumb
     */
    private float pivotOnThumb(View imageView, View thumbView) {
        Rect thumbBounds = new Rect();
        Rect containerBounds = new Rect();
        Point containerOffset = new Point();
        thumbView.getGlobalVisibleRect(thumbBounds);
        findViewById(R.id.container).getGlobalVisibleRect(containerBounds, containerOffset);
        // getGlobalVisibleRect gives screen coordinates, so the container offset is subtracted.
        // For example, a thumb centred at x 540 in a container starting at x 0 gives a pivot of
        // 540.
        imageView.setPivotX(thumbBounds.exactCenterX() - containerOffset.x);
        imageView.setPivotY(thumbBounds.exactCenterY() - containerOffset.y);
        // Only the widths are compared, and the same factor is used for both axes.
        return (float) thumbBounds.width() / containerBounds.width();
    }
}
