package com.belritix.smartmansions;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.akexorcist.googledirection.model.Step;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.data.TCrossPoint;
import com.belritix.smartmansions.data.TMansionRoom;
import com.belritix.smartmansions.data.TTour;
import com.belritix.smartmansions.data.ride.TRide;
import com.belritix.smartmansions.displayingbitmaps.ui.ImageDetailFragment;
import com.belritix.smartmansions.fragments.MainMenuFragment;
import com.belritix.smartmansions.musicplayer.MusicPlayerListener;
import com.belritix.smartmansions.musicplayer.MusicService;
import com.belritix.smartmansions.rating.AppRating;
import com.belritix.smartmansions.service.GeofenceTrackerListener;
import com.belritix.smartmansions.service.TourGeofenceTracker;
import com.belritix.smartmansions.tools.ImagePagerAdapter;
import com.belritix.smartmansions.utils.AssetManagerUtil;
import com.belritix.smartmansions.utils.DialogFactory;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.Locale;

import javax.inject.Inject;

/**
 * Plays one tour (or, in ride builds, one ride of the signed-in user) room by room: each room is a
 * page of a ViewPager with its image or video, audio and navigation. From here the visitor reaches
 * the room's substops, transcript, the map or floor map screen, the feedback form and, on a demo
 * tour, the purchase of the full tour, which is answered to the caller as
 * extra_tour_buy_command. With location granted it drives TourGeofenceTracker, so walking into a
 * stop opens and plays it and crossing a cross point raises the tour's ongoing set.
 */
public class TourActivity extends BaseActivity implements ImageDetailFragment.OnPlayAudioListener,
        ViewPager.OnPageChangeListener, GeofenceTrackerListener, View.OnClickListener {
    public static final String TAG = "TourView";
    public static final String TAG_DEMO = "DemoTourView";
    /**
     * Bundle key for mSelectedRoom, so a restart reopens the same room.
     */
    private static final String STATE_SELECTED_ROOM = "state_selected_room";
    /**
     * Substops, transcript and feedback: each may come back through home with extra_result_data.
     */
    private static final int REQUEST_CHILD_SCREEN = 1001;
    /**
     * The map screens answer this request with extra_room_position or extra_tour_buy_command; see
     * handleMapResult.
     */
    private static final int REQUEST_FLOOR_MAP = 1002;
    /**
     * The rating popup answers with the text of the chosen button.
     */
    private static final int REQUEST_RATING = 1003;
    private static final int REQUEST_LOCATION_PERMISSION = 107;

    @Inject
    DialogFactory dialogFactory;
    @Inject
    SharedPreferencesManager sharedPreferencesManager;
    @Inject
    AssetManagerUtil assetManagerUtil;

    private String mMansionId;
    private String mTourName;
    private int mTourType;
    private boolean mAutoPlayAudio;
    private TTour mTour;
    private TRide mRide;
    private ArrayList<TMansionRoom> mRoomList;
    private ArrayList<TCrossPoint> mCrossPoints;
    private ViewPager mPager;
    private ImagePagerAdapter mPagerAdapter;
    private ImageView mExpandedImage;
    private AppRating mAppRating;
    /**
     * Index into mRoomList, equal to the pager position once a page is selected.
     */
    private int mSelectedRoom = 0;
    /**
     * The room that was opened to be played (next-room audio, a reached geofence); -1 for none.
     * It is dropped as soon as another room is shown.
     */
    private int mAutoPlayRoomPosition = -1;
    /**
     * True only while this screen has set the tracker up. It guards onStart, onDestroy and
     * getCurrentLocation.
     */
    private boolean mGeofenceTrackerStarted = false;
    /**
     * Pages lock the orientation before the full-screen video player; it is put back on return.
     */
    private int mRequestedOrientation;

    public TourActivity() {
        super(R.string.app_name);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ((SmartMansionApplication) getApplication()).applicationComponent.inject(this);
        // The tour is loaded before super.onCreate, because after a restart that call recreates
        // the room pages and they ask this screen about auto-play.
        loadTour();
        super.onCreate(savedInstanceState);
        FileLog.d(TAG, "onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_tour);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Taken once at creation and reapplied in every onResume.
        mRequestedOrientation = getRequestedOrientation();
        // Nothing below runs for a tour without rooms. The pager stays unset, and onDestroy skips
        // the tracker because it never started.
        if (mRoomList == null || mRoomList.isEmpty()) {
            FileLog.d(TAG, "No rooms for tour " + mTourName + ", closing");
            finish();
            return;
        }
        mAppRating = new AppRating(this, sharedPreferencesManager);

        initializeBaseView();
        findViewById(R.id.action_bar_menu_button).setOnClickListener(this);
        mExpandedImage = findViewById(R.id.expanded_image);
        mExpandedImage.setOnClickListener(this);

        if (savedInstanceState != null) {
            mSelectedRoom = savedInstanceState.getInt(STATE_SELECTED_ROOM, 0);
        }
        mPager = findViewById(R.id.tour_pager);
        mPagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(), mRoomList, mTourType, mTourName);
        mPager.setAdapter(mPagerAdapter);
        // Set before the listener is added, so the first room shown fires no onPageSelected,
        // tracking or rating check.
        mPager.setCurrentItem(mSelectedRoom, false);
        mPager.addOnPageChangeListener(this);
        // Only on a fresh start, so a restart does not open the floor map screen again.
        // mSelectedRoom is 0 at that point, matching room 0.
        if (savedInstanceState == null && mFeatureConfiguration.isDisplayFloorMapFirst()) {
            goToFloorMap(mRoomList.get(0).getFloorName(), mRoomList.get(0).getFloorNumber(),
                    getResources().getBoolean(R.bool.enable_lands_on_floor_map_screen), false);
        }

        // Setup left menu
        if (mFeatureConfiguration.isSlidingMenuEnabled()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new MainMenuFragment(), "mainMenuFragment").commit();
        }

        // The tracker starts now, or later in onRequestPermissionsResult if the user grants
        // access.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startGeofenceTracker();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
        }
    }

    private void loadTour() {
        mMansionId = getIntent().getStringExtra("extra_mansion_id");
        mTourName = getIntent().getStringExtra("extra_mansion_tour_name");
        mTourType = getIntent().getIntExtra("TourType", 0);
        SmartMansionApplication application = (SmartMansionApplication) getApplication();
        // An explicit extra wins; otherwise the feature configuration decides.
        mAutoPlayAudio = getIntent().getBooleanExtra("extra_autoplay_audio",
                application.getFeatureConfiguration().isAutoPlayAudioEnabled());

        // Ride builds have no mansion id: the tour is one of the signed-in user's rides.
        if (getResources().getBoolean(R.bool.enable_ride_feature)) {
            mRide = application.getSmartMansionApp().getUser().findTourByName(mTourName);
            if (mRide != null) {
                mRoomList = mRide.getRoomList();
                mCrossPoints = mRide.getCrossPointList();
            }
        } else {
            mTour = application.getSmartMansionApp().getMansionTour(mMansionId, mTourName);
            if (mTour != null) {
                mRoomList = mTour.getRoomList();
                mCrossPoints = mTour.getCrossPointList();
            }
        }
    }

    /**
     * This screen stays a listener until it is destroyed: the map screens add themselves on top
     * while they are shown, and only the last listener hears the tracker.
     */
    private void startGeofenceTracker() {
        // The room and cross point lists given here are the ones onGeofenceReached and
        // onCrossPointReached check indices against.
        TourGeofenceTracker.getInstance().init(this, mRoomList, mCrossPoints);
        TourGeofenceTracker.getInstance().addListener(this);
        TourGeofenceTracker.getInstance().onStart();
        mGeofenceTrackerStarted = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, as when the request is cancelled, counts as denied.
        if (requestCode == REQUEST_LOCATION_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startGeofenceTracker();
        } else {
            FileLog.d(TAG, "Location permission not granted, stops will not open on arrival");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mGeofenceTrackerStarted) {
            TourGeofenceTracker.getInstance().onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Undoes an orientation lock a page set before opening the full-screen video player.
        setRequestedOrientation(mRequestedOrientation);
        ((SmartMansionApplication) getApplication()).getInstrumentation().visitScreen(mTourType == 1 ? TAG_DEMO : TAG);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_ROOM, mSelectedRoom);
    }

    /**
     * Leaving the tour also ends the substop audio kept playing for its substop lists.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A restart for a configuration change does not release the audio.
        if (isFinishing()) {
            ((SmartMansionApplication) getApplication()).releaseAudioManager();
        }
        // The tracker is torn down on every destroy, including a restart. The new instance starts
        // it again in onCreate when permission is held.
        if (mGeofenceTrackerStarted) {
            TourGeofenceTracker.getInstance().onDestroy();
            TourGeofenceTracker.onDestroyInstance();
            mGeofenceTrackerStarted = false;
        }
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        FileLog.d(TAG, "onClick for :" + id);
        if (id == R.id.action_bar_menu_button) {
            if (mFeatureConfiguration.isSlidingMenuEnabled()) {
                getSlidingMenu().toggle();
            } else {
                // Without the sliding menu, the menu button leaves the tour as back does.
                onBackPressed();
            }
        } else if (id == R.id.expanded_image) {
            closeExpandedImage();
        }
    }

    /**
     * Back first closes an enlarged image; otherwise it leaves the tour.
     */
    @Override
    public void onBackPressed() {
        if (mExpandedImage != null && mExpandedImage.getVisibility() == View.VISIBLE) {
            closeExpandedImage();
        } else {
            super.onBackPressed();
        }
    }

    // Room pages

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * The page left behind keeps its state and frees its player; the page shown loads its media
     * and starts it if shouldAutoPlayAudio allows.
     */
    @Override
    public void onPageSelected(int position) {
        // Pages not yet created by the adapter are null and are skipped.
        ImageDetailFragment previousPage = mPagerAdapter.getCachedItem(mSelectedRoom);
        if (previousPage != null) {
            previousPage.losingVisibility();
        }
        mSelectedRoom = position;
        // For example, a mark on room 3 survives arriving at room 3 but is dropped on a swipe to
        // room 4.
        if (position != mAutoPlayRoomPosition) {
            mAutoPlayRoomPosition = -1;
        }
        ImageDetailFragment page = mPagerAdapter.getCachedItem(position);
        if (page != null) {
            page.gainVisibility();
        }
        // Every page change sends tracking and may offer the rating prompt.
        TMansionRoom room = mRoomList.get(position);
        sendEventTracking(TAG, room.getRoomNumber());
        showRatingPopupIfNeeded(room);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * A room plays on its own when the caller asked for auto-play, when the room's content says
     * so, or when it was opened to be played.
     */
    @Override
    public boolean shouldAutoPlayAudio(int position) {
        // Any one of the three is enough.
        return mAutoPlayAudio || position == mAutoPlayRoomPosition || mRoomList.get(position).getRoomAutoplayFeature();
    }

    @Override
    public boolean isRoomSelected(String roomNumber) {
        return TextUtils.equals(roomNumber, getSelectedRoomNumber());
    }

    public String getSelectedRoomNumber() {
        return mRoomList.get(mSelectedRoom).getRoomNumber();
    }

    /**
     * Shows the room at position; with autoPlay its audio starts even when it is already shown.
     */
    private void goToRoom(int position, boolean autoPlay) {
        // Out-of-range targets are ignored, so next on the last room and previous on the first do
        // nothing.
        if (position < 0 || position >= mRoomList.size()) {
            return;
        }
        // Set before setCurrentItem, because onPageSelected reads it and keeps it only for this
        // position.
        mAutoPlayRoomPosition = autoPlay ? position : -1;
        if (position != mSelectedRoom) {
            mPager.setCurrentItem(position);
        } else if (autoPlay && mPagerAdapter.getCachedItem(position) != null) {
            mPagerAdapter.getCachedItem(position).gainVisibility();
        }
    }

    public void goToNextRoom() {
        goToRoom(mSelectedRoom + 1, false);
    }

    public void goToPreviousRoom() {
        goToRoom(mSelectedRoom - 1, false);
    }

    /**
     * Next-room audio: shows the next room and plays it.
     */
    public void playNextRoom() {
        sendClickEventTracking("Play Next Room Audio", getSelectedRoomNumber());
        goToRoom(mSelectedRoom + 1, true);
    }

    public void goToSubstops(String roomNumber) {
        // Falls back to the selected room when no room has this number.
        int position = mSelectedRoom;
        for (int index = 0; index < mRoomList.size(); index++) {
            if (TextUtils.equals(roomNumber, mRoomList.get(index).getRoomNumber())) {
                position = index;
                break;
            }
        }
        Intent intent = new Intent(this, SubstopActivity.class);
        intent.putExtra(SubstopActivity.INTENT_EXTRA_ROOM_POSITION, position);
        intent.putExtra("extra_mansion_id", mMansionId);
        intent.putExtra("extra_mansion_tour_name", mTourName);
        startActivityForResult(intent, REQUEST_CHILD_SCREEN);
    }

    public void showTranscript() {
        TMansionRoom room = mRoomList.get(mSelectedRoom);
        sendClickEventTracking("View Room Transcript", room.getRoomNumber());
        TranscriptPopupActivity.launchPopupForResult(this, room.getTranscript(), REQUEST_CHILD_SCREEN);
    }

    /**
     * Shows the page's image over the whole screen; a tap or back closes it.
     */
    public void enlargeImageView(ImageView imageView, TMansionRoom room) {
        sendClickEventTracking("Enlarge Room Image", room.getRoomNumber());
        // Reuses the page's drawable instead of loading the image again.
        mExpandedImage.setImageDrawable(imageView.getDrawable());
        mExpandedImage.setVisibility(View.VISIBLE);
    }

    private void closeExpandedImage() {
        mExpandedImage.setVisibility(View.GONE);
        // Dropping the drawable releases the page image it shared.
        mExpandedImage.setImageDrawable(null);
    }

    /**
     * Room play pressed: substop audio left playing from the substop list is paused, as substop
     * play pauses the room audio through the "stop_audio" broadcast.
     */
    public void manageAudioPlaybackForSubStop() {
        MusicService service = ((SmartMansionApplication) getApplication()).getAudioManager().getService("substop_playback");
        if (service != null && service.getState() == MusicPlayerListener.State.Playing) {
            service.processPauseRequest();
        }
    }

    // Maps

    private boolean isGoogleMapTour() {
        // Rooms exist only when mRide or mTour was loaded, so the object used here is non-null. A
        // ride build uses the ride; any other build uses the tour.
        return mRide != null ? mRide.isGoogleMapEnabled() : mTour.isGoogleMapEnabled();
    }

    /**
     * Turn-by-turn directions run on the Google map of the stops, so the tour needs one.
     */
    public boolean isTurnByTurnNavigationEnabled() {
        return mFeatureConfiguration.isOn("enable_directions_feature") && isGoogleMapTour();
    }

    /**
     * Whether a room whose media has played to the end goes on to the map by itself.
     */
    public boolean getNavigateToMap() {
        return mFeatureConfiguration.isAutoTourNavigationEnabled();
    }

    public Location getCurrentLocation() {
        // Null until location access is granted and the tracker is running.
        return mGeofenceTrackerStarted ? TourGeofenceTracker.getInstance().getLastKnownLocation() : null;
    }

    /**
     * Opens the stops of the tour at the selected room: TourMapActivity (map and list) in builds
     * with the advanced map, otherwise FloorMapActivity. landsOnFloorMapScreen shows the map
     * before the list, landOnDirectionPage starts directions to the selected room.
     */
    public void goToFloorMap(String floorName, String floorNumber, boolean landsOnFloorMapScreen, boolean landOnDirectionPage) {
        FileLog.d(TAG, "goToFloorMap floor " + floorName + " (" + floorNumber + ") map first " + landsOnFloorMapScreen
                + " directions " + landOnDirectionPage);
        Intent intent = new Intent(this, getResources().getBoolean(R.bool.enable_advance_map_feature)
                ? TourMapActivity.class : FloorMapActivity.class);
        intent.putExtra("extra_mansion_id", mMansionId);
        intent.putExtra("TourType", mTourType);
        intent.putExtra("extra_mansion_tour_name", mTourName);
        // An index into the same room list; FloorMapActivity closes itself if it is out of range.
        intent.putExtra("SelectedRoom", mSelectedRoom);
        intent.putExtra("SelectedFloorName", floorName);
        intent.putExtra("ShowMaps", landsOnFloorMapScreen);
        intent.putExtra("ShowNavigation", landOnDirectionPage);
        intent.putExtra("ShowTurnByTurnNavigation", isTurnByTurnNavigationEnabled());
        // MapType is set only for Google map tours; FloorMapActivity treats its absence as a plain
        // floor plan.
        if (isGoogleMapTour()) {
            intent.putExtra("MapType", "google");
        }
        startActivityForResult(intent, REQUEST_FLOOR_MAP);
    }

    /**
     * The "Illustrators" button of the illustrator tour lists its stops, grouped as the floor
     * list groups them.
     */
    public void onIllustratorsButtonClick() {
        TMansionRoom room = mRoomList.get(mSelectedRoom);
        goToFloorMap(room.getFloorName(), room.getFloorNumber(), false, false);
    }

    // Leaving the tour

    /**
     * Demo tour: the caller starts the purchase of this tour.
     */
    public void launchBuyTourFlow(boolean buyTour) {
        sendClickEventTracking("Buy Tour", mTourName);
        Intent intent = new Intent();
        intent.putExtra("extra_tour_buy_command", buyTour);
        intent.putExtra("extra_mansion_id", mMansionId);
        intent.putExtra("SelectedTour", mTourName);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void goToAppFeedback() {
        startActivityForResult(new Intent(this, FeedbackActivity.class), REQUEST_CHILD_SCREEN);
    }

    /**
     * Offers the rating prompt when the room is one of the tour's rate stops and the tour was not
     * rated yet.
     */
    private void showRatingPopupIfNeeded(TMansionRoom room) {
        if (mAppRating.canShow(mTour, mTourName, room.getRoomNumber())) {
            startActivityForResult(new Intent(this, RatingPopupActivity.class), REQUEST_RATING);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FileLog.d(TAG, "onActivityResult " + requestCode + " result " + resultCode);
        // A plain back from a screen above brings no result intent and changes nothing here.
        if (data == null) {
            return;
        }
        // Checked before the request code, so home from any screen above closes this one too.
        if (resultCode == RESULT_CANCELED && data.getBooleanExtra("extra_result_data", false)) {
            // Home was chosen on a screen above: close and pass it on down the stack.
            setResult(RESULT_CANCELED, data);
            finish();
        } else if (requestCode == REQUEST_FLOOR_MAP && resultCode == RESULT_OK) {
            handleMapResult(data);
        } else if (requestCode == REQUEST_RATING && resultCode == RESULT_OK) {
            // The tour is marked rated whichever answer was chosen.
            mAppRating.handleRatingCompletePreference(mTourName, true);
            if (TextUtils.equals(getString(R.string.ask_rating_yes), data.getStringExtra(RatingPopupActivity.INTENT_EXTRA_PARAMS_TEXT))) {
                mAppRating.rateUsNow();
            } else {
                goToAppFeedback();
            }
        }
    }

    /**
     * A stop chosen on the map screen is shown. It plays when it was opened by walking into it
     * (the map writes user_opted false then); a stop chosen to be guided to opens the directions
     * to it.
     */
    private void handleMapResult(Intent data) {
        if (data.getBooleanExtra("extra_tour_buy_command", false)) {
            launchBuyTourFlow(true);
            return;
        }
        int position = data.getIntExtra("extra_room_position", -1);
        if (position < 0 || position >= mRoomList.size()) {
            return;
        }
        // A missing value reads as true. It is reset to true at once, so only a map result
        // preceded by a fresh false auto-plays.
        boolean userOpted = sharedPreferencesManager.getBoolean("user_opted", true);
        sharedPreferencesManager.putBoolean("user_opted", true);
        sharedPreferencesManager.apply();
        boolean navigate = data.getBooleanExtra("extra_navigation_data", false);
        // Worked example: userOpted false and navigate false plays the room. With navigate true
        // the room is shown without playing, then directions open.
        goToRoom(position, !userOpted && !navigate);
        if (navigate) {
            TMansionRoom room = mRoomList.get(position);
            goToFloorMap(room.getFloorName(), room.getFloorNumber(), true, true);
        }
    }

    // Geofencing

    private int getOngoingSetValue() {
        return mRide != null ? mRide.getOngoingSetValue() : mTour.getOngoingSetValue();
    }

    /**
     * Opens and plays the reached stop if it may still play and, on a tour with cross points,
     * belongs to the ongoing set. A substop list or transcript over the tour is closed first.
     */
    @Override
    public void onGeofenceReached(int index) {
        FileLog.d(TAG, "onGeofenceReached " + index);
        if (index < 0 || index >= mRoomList.size()) {
            return;
        }
        TMansionRoom room = mRoomList.get(index);
        // A tour without cross points accepts every stop. Otherwise, for example, a room of set 2
        // plays only while the ongoing set is 2.
        boolean setMatch = mCrossPoints == null || mCrossPoints.isEmpty() || room.getSetValue() == getOngoingSetValue();
        if (room.canPlayStop() && setMatch) {
            // The play is counted before the room is shown.
            room.setStopPlayCount(room.getStopPlayCount() + 1);
            // setPackage keeps the broadcast inside this app.
            sendBroadcast(new Intent("finish_self").setPackage(getPackageName()));
            goToRoom(index, true);
        }
    }

    /**
     * The ongoing set only moves forward.
     */
    @Override
    public void onCrossPointReached(int index) {
        if (mCrossPoints == null || index < 0 || index >= mCrossPoints.size()) {
            return;
        }
        try {
            // A toSet that is not a number is logged below and the set is left unchanged.
            int toSet = Integer.parseInt(mCrossPoints.get(index).getToSet());
            FileLog.d(TAG, "onCrossPointReached with setValue " + getOngoingSetValue() + " toSet " + toSet);
            // For example, with the ongoing set at 2, toSet 3 moves it to 3, while toSet 1 or 2
            // leaves it at 2.
            if (getOngoingSetValue() < toSet) {
                if (mRide != null) {
                    mRide.setOngoingSetValue(toSet);
                } else {
                    mTour.setOngoingSetValue(toSet);
                }
                // Locale.ENGLISH keeps the set number in ASCII digits whatever the device
                // language.
                Toast.makeText(this, String.format(Locale.ENGLISH, "Update in set value to %d", toSet), Toast.LENGTH_SHORT).show();
            }
        } catch (NumberFormatException e) {
            FileLog.d(TAG, "NumberFormatException in onCrossPointReached " + e.getMessage());
        }
    }

    @Override
    public void onStepStarted(Step ongoingStep) {
    }

    @Override
    public void onLocationChanged(Location location) {
    }
}
