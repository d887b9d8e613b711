/*
 * Shows one tour stop (a room) inside a TourActivity. It builds the screen from the room and the
 * navigation data passed to newInstance, loads the room image through Glide, and plays the room's
 * media with an ExoPlayer: audio normally, or video when the media path contains "mp4". Playback
 * state is kept in two fields. savePlayerState fills them from the live player, and loadAudio,
 * loadVideo, the saved-instance bundle and the full-screen player's result read them back. The
 * player is created lazily by loadMedia and destroyed by releasePlayer, so savePlayerState must
 * run before each release or the position is lost. Most clicks are forwarded to TourActivity, and
 * a "stop_audio" broadcast pauses playback.
 */
package com.belritix.smartmansions.displayingbitmaps.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belritix.smartmansions.R;
import com.belritix.smartmansions.TourActivity;
import com.belritix.smartmansions.configuration.FeatureConfiguration;
import com.belritix.smartmansions.configuration.FeatureConfigurationImpl;
import com.belritix.smartmansions.data.TMansionRoom;
import com.belritix.smartmansions.displayingbitmaps.glide.GlideHelper;
import com.belritix.smartmansions.ui.gui.activities.MediaPlayerActivity;
import com.belritix.smartmansions.utils.AssetManagerUtil;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultControlDispatcher;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

/**
 * Every clickable view in the layout routes through onClick. The casts there throw unless the host
 * activity is a TourActivity, and autoplay decisions come from the host when it implements
 * OnPlayAudioListener.
 */
public class ImageDetailFragment extends Fragment implements View.OnClickListener {

    /**
     * Tag used for every FileLog and Log call in this class.
     */
    public static final String TAG = "TourRoomView";
    // Control keys.
    private static final String EXTRA_ROOM_COUNT = "extra_room_count";
    /**
     * Argument keys are written by newInstance and read back in onCreate, so a key must change in
     * both places together.
     */
    private static final String EXTRA_ROOM_POSITION = "extra_room_position";
    private static final String EXTRA_TOUR_TYPE = "extra_tour_type";
    private static final String EXTRA_ROOM_NEXT = "extra_room_next";
    private static final String EXTRA_ROOM_PREVIOUS = "extra_room_previous";
    private static final String EXTRA_TOUR_NAME = "extra_tour_name";
    private static final String EXTRA_TOUR_ROOM = "extra_tour_room";
    /**
     * Keys for the two playback fields stored in onSaveInstanceState and restored in onCreate.
     */
    private static final String STATE_MEDIA_PLAYER_LAST_POSITION = "state_ep_last_position";
    private static final String STATE_MEDIA_PLAYER_IS_PLAYING = "state_ep_is_playing";
    /**
     * Set in onAttach only when the context implements the interface, otherwise it stays null.
     * loadAudio and resumeMedia treat null as "room selected", while gainVisibility treats null as
     * "do not autoplay".
     */
    OnPlayAudioListener mCallback;
    private TMansionRoom mRoom;
    private PlayerControlView mediaController;
    private String mTourName;
    /**
     * The value 1 on the last room turns the next button into the buy-tour button and hides the
     * next-room-audio link.
     */
    private int mTourType;
    private int mRoomCount;
    /**
     * Set to -1 when there are no arguments, which makes initViewForPosition return without
     * filling the navigation bar.
     */
    private int mRoomPosition;
    private String mRoomNextTitle;
    private String mRoomPreviousTitle;
    private Button mTourNext;
    private Button mTourPrevious;
    private TextView mTourTitle;
    private TextView mTourNavigationFloorMap;
    private TextView mShowSubStops;
    private TextView mBackButton;
    /**
     * One-shot guard for the more menu: the transcript opens once until onResume sets this back to
     * true. The floor map and substops clicks also clear it.
     */
    private boolean visitTranscript = true;
    /**
     * Cleared by both goToFloorMap overloads and reset in onResume; checkAndGoToFloorMap reads it
     * when playback ends.
     */
    private boolean mNavigateToMap = true;
    /**
     * Holds this fragment so initGlide can take its context.
     */
    private Fragment mFragment;
    private Activity activity;
    private ImageView mImageView;
    private ProgressBar mImageLoader;
    /**
     * Screen size in pixels from initGlide, used as the Glide target size. Both stay 0 if there
     * was no activity at that time.
     */
    private int mExpectedWidth;
    private int mExpectedHeight;
    private GlideHelper mGlideHelper;
    private PlayerView mMediaPlayerView;
    private SimpleExoPlayer mMediaPlayer;
    private MediaPlayerListener mediaPlayerListener;

    /**
     * Whether playback should run, taken from the host's autoplay decision, the saved state, the
     * live player or the full-screen result.
     */
    private boolean mMediaPlayerIsPlaying = false;
    /**
     * Last playback position in milliseconds; -1 is the value used when no position has been
     * recorded.
     */
    private long mMediaPlayerLastPosition = -1;
    private ImageView mEnlargeImageButton;
    /**
     * Non-null only between registerStopAudioReceiver and unregisterStopAudioReceiver.
     */
    private StopAudioReceiver stopAudioReceiver = null;

    /**
     * The framework re-creates fragments through this no-argument constructor, which is why all
     * inputs travel in the arguments Bundle instead of constructor parameters.
     */
    public ImageDetailFragment() {
    }

    /**
     * Packs every input into the arguments Bundle, with the room as a Parcelable, so the values
     * survive when the framework re-creates the fragment.
     */
    public static ImageDetailFragment newInstance(TMansionRoom tMansionRoom, int position, int roomCount,
                                                  int tourType, String roomNext, String roomPrevious, String tourName) {
        final ImageDetailFragment fragment = new ImageDetailFragment();
        final Bundle args = new Bundle();
        args.putInt(EXTRA_ROOM_POSITION, position);
        args.putString(EXTRA_TOUR_NAME, tourName);
        args.putInt(EXTRA_ROOM_COUNT, roomCount);
        args.putInt(EXTRA_TOUR_TYPE, tourType);
        args.putString(EXTRA_ROOM_NEXT, roomNext);
        args.putString(EXTRA_ROOM_PREVIOUS, roomPrevious);
        args.putParcelable(EXTRA_TOUR_ROOM, tMansionRoom);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Registers on the activity for the "stop_audio" action with the default category. From API 33
     * (TIRAMISU) the receiver is registered as not exported, so broadcasts from other apps do not
     * reach it. It does nothing before onCreate has stored the activity.
     */
    protected void registerStopAudioReceiver() {
        if (activity != null) {
            FileLog.d(TAG, " registerStopAudioReceiver");
            IntentFilter toggleMainAudioFilter = new IntentFilter("stop_audio");
            toggleMainAudioFilter.addCategory(Intent.CATEGORY_DEFAULT);
            stopAudioReceiver = new StopAudioReceiver();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activity.registerReceiver(stopAudioReceiver, toggleMainAudioFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                activity.registerReceiver(stopAudioReceiver, toggleMainAudioFilter);
            }
        }
    }

    /**
     * Nulling the field after unregistering makes a second call do nothing.
     */
    protected void unregisterStopAudioReceiver() {
        if (stopAudioReceiver != null && activity != null) {
            // Each fragment registers its own receiver in onCreate, so it is dropped whenever the
            // fragment is destroyed, a configuration change included.
            FileLog.d(TAG, " unregisterStopAudioReceiver");
            activity.unregisterReceiver(stopAudioReceiver);
            stopAudioReceiver = null;
        }
    }

    /**
     * Only a host that implements OnPlayAudioListener becomes the callback.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof OnPlayAudioListener) {
            this.mCallback = (OnPlayAudioListener) context;
        }
    }

    /**
     * The activity is stored before registering the receiver and calling initGlide, because both
     * need it. The host's autoplay decision is taken first and is then overwritten by any saved
     * playback state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FileLog.d(TAG, "onCreate called");

        this.activity = getActivity();

        registerStopAudioReceiver();
        if (getArguments() != null) {
            mRoom = getArguments().getParcelable(EXTRA_TOUR_ROOM);
            mRoomPosition = getArguments().getInt(EXTRA_ROOM_POSITION);
            mRoomCount = getArguments().getInt(EXTRA_ROOM_COUNT);
            mTourType = getArguments().getInt(EXTRA_TOUR_TYPE);
            mRoomNextTitle = getArguments().getString(EXTRA_ROOM_NEXT);
            mRoomPreviousTitle = getArguments().getString(EXTRA_ROOM_PREVIOUS);
            mTourName = getArguments().getString(EXTRA_TOUR_NAME);
        } else {
            mRoomPosition = -1;
            mRoomCount = 0;
            mTourType = 0;
            mRoom = null;
            mRoomPreviousTitle = null;
            mTourName = null;
            mRoomNextTitle = null;
        }
        mFragment = this;

        // The listener decides whether this room starts playing automatically
        mMediaPlayerIsPlaying = mCallback.shouldAutoPlayAudio(mRoomPosition);

        // On re-creation the saved play flag and position replace the value the listener chose.
        if (savedInstanceState != null) {
            mMediaPlayerIsPlaying = savedInstanceState.getBoolean(STATE_MEDIA_PLAYER_IS_PLAYING);
            mMediaPlayerLastPosition = savedInstanceState.getLong(STATE_MEDIA_PLAYER_LAST_POSITION);
        }
        initGlide();
    }

    /**
     * Copies the live player state into the fields first; with no player the fields keep their
     * last values and those are saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        savePlayerState();
        outState.putBoolean(STATE_MEDIA_PLAYER_IS_PLAYING, mMediaPlayerIsPlaying);
        outState.putLong(STATE_MEDIA_PLAYER_LAST_POSITION, mMediaPlayerLastPosition);
        super.onSaveInstanceState(outState);
    }

    /**
     * Inflates and initializes the detail view (TourActivity screen) based on the current position.
     * Displays floor name, audio image and audio playback controls.
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FileLog.d(TAG, "onCreateView called");
        // Used only for the auto-play-next check below.
        FeatureConfiguration featureConfiguration = new FeatureConfigurationImpl(getResources());
        // Without a room there is no view at all, so every later view-dependent call sees null
        // fields.
        if (mRoom == null) {
            return null;
        }
        final View v = inflater.inflate(R.layout.image_fragment, container, false);

        TextView roomDetails = v.findViewById(R.id.tour_room_details);
        TypefaceUtils.setTypeFace(roomDetails, Typeface.BOLD);

        final TextView nextRoomAudio = v.findViewById(R.id.tour_next_room_audio);

        if (nextRoomAudio != null) {
            // The first two branches both hide the link on the last room. For example, with
            // mRoomCount 5 and mRoomPosition 4 it is hidden; it is shown only before the last room
            // and only when auto-play-next is enabled.
            if (mTourType == 1 && mRoomPosition == (mRoomCount - 1))
                nextRoomAudio.setVisibility(View.GONE);
            else if (mRoomPosition == (mRoomCount - 1))
                nextRoomAudio.setVisibility(View.GONE);
            else if (featureConfiguration.isAutoPlayNextAudioEnabled()) {
                nextRoomAudio.setOnClickListener(this);
                nextRoomAudio.setVisibility(View.VISIBLE);
            } else {
                nextRoomAudio.setVisibility(View.GONE);
            }
            TypefaceUtils.setTypeFace(nextRoomAudio, Typeface.NORMAL);
        }

        // With a room number the details read "number title". Otherwise the layout's default text
        // stays.
        if (!TextUtils.isEmpty(mRoom.getRoomNumber())) {
            String roomNumberDetails = mRoom.getRoomNumber() + " " + mRoom.getRoomTitle();
            roomDetails.setText(roomNumberDetails);
            //Check if TourActivity is Donate Today Audio TourActivity and set the click listener
            if (roomNumberDetails.contains(getResources().getString(R.string.text_donate_today))) {
                roomDetails.setOnClickListener(view -> openUrlInBrowser(getResources().getString(R.string.url_donate_today)));
            }
        }

        // These image buttons have no state of their own; onClick tells them apart by id.
        ImageView mapViewButton = v.findViewById(R.id.tour_navigation_floor_list_image_button);
        mapViewButton.setOnClickListener(this);
        ImageView floormapButton = v.findViewById(R.id.tour_navigation_map_button);
        floormapButton.setOnClickListener(this);
        ImageView getDirectionButton = v.findViewById(R.id.directions_button);
        getDirectionButton.setOnClickListener(this);
        ImageView moreButton = v.findViewById(R.id.more_menu_button);
        moreButton.setOnClickListener(this);

        mEnlargeImageButton = v.findViewById(R.id.enlarge_button);

        mBackButton = v.findViewById(R.id.tour_navigation_back_button);
        TypefaceUtils.setTypeFace(mBackButton, Typeface.NORMAL);
        mBackButton.setOnClickListener(this);

        mTourTitle = v.findViewById(R.id.tour_navigation_title);
        TypefaceUtils.setTypeFace(mTourTitle, Typeface.BOLD);
        mTourNext = v.findViewById(R.id.tour_room_next_button);
        TypefaceUtils.setTypeFace(mTourNext, Typeface.BOLD);
        mTourNext.setOnClickListener(this);
        mTourPrevious = v.findViewById(R.id.tour_room_previous_button);
        TypefaceUtils.setTypeFace(mTourPrevious, Typeface.BOLD);
        mTourPrevious.setOnClickListener(this);
        mTourNavigationFloorMap = v.findViewById(R.id.tour_navigation_floormap_button);
        TypefaceUtils.setTypeFace(mTourNavigationFloorMap, Typeface.NORMAL);
        mTourNavigationFloorMap.setOnClickListener(this);

        // For the NMAI tour the button shows "Illustrators" when the illustrator feature is enabled
        if (getResources().getBoolean(R.bool.enable_illustrator_feature)) {
            if (TextUtils.equals(mTourName, "NMAI")) {
                mTourNavigationFloorMap.setText(R.string.navigation_bar_illustrator_button_text);
                mTourNavigationFloorMap.setVisibility(View.VISIBLE);
            } else {
                mTourNavigationFloorMap.setText(R.string.navigation_bar_floormap_button_text);
                mTourNavigationFloorMap.setVisibility(View.VISIBLE);
            }
        } else {
            mTourNavigationFloorMap.setText(R.string.navigation_bar_floormap_button_text);
            mTourNavigationFloorMap.setVisibility(View.VISIBLE);
        }
        mShowSubStops = v.findViewById(R.id.tour_browse_substops_button);
        mShowSubStops.setOnClickListener(this);
        TypefaceUtils.setTypeFace(mShowSubStops, Typeface.BOLD);

        // Must run after mEnlargeImageButton is looked up above, or the button would stay in its
        // layout state.
        enableImageZoomFeatureIfNeeded();
        // Fills the navigation bar and creates the image, video and controller views for this
        // room.
        initViewForPosition(mRoomPosition, mRoomCount, v);
        return v;
    }

    @Override
    public void onDestroy() {
        // The Glide request is cleared only while the activity is not destroyed. The playback
        // state is saved just before the player is released.
        super.onDestroy();
        FileLog.d(TAG, "onDestroy called for mRoomPosition " + mRoomPosition);

        // Glide is cleared only while the activity is alive.
        if (mImageView != null && !activity.isDestroyed()) {
            mImageView.setImageDrawable(null);
            mGlideHelper.clear(mImageView);
        }
        unregisterStopAudioReceiver();

        savePlayerState();
        releasePlayer();
    }

    @Override
    public void onStart() {
        super.onStart();
        // loadMedia builds a player only when none exists, so an audio player that survived onStop
        // is reused.
        loadMedia();
    }

    @Override
    public void onPause() {
        // Only video rooms pause here. Audio rooms keep playing through onPause and onStop.
        super.onPause();

        if (mRoom != null && isVideoPath(mRoom.getAudioPath())) {
            if (mMediaPlayerView != null) {
                mMediaPlayerView.hideController();
            }

            pauseMedia();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FileLog.d(TAG, "onResume called for mRoomPosition " + mRoomPosition);

        // Both one-shot flags are re-armed each time the page comes back to the foreground.
        mNavigateToMap = true;
        visitTranscript = true;

        // Video resumes according to the stored play flag, then its controls are shown.
        if (mRoom != null && isVideoPath(mRoom.getAudioPath())) {
            resumeMedia();
            if (mMediaPlayerView != null) {
                mMediaPlayerView.showController();
            }
        }
    }

    @Override
    public void onStop() {
        // Video players are released on stop, with their state saved first so onStart can rebuild
        // them at the same position.
        super.onStop();
        if (mRoom != null && isVideoPath(mRoom.getAudioPath())) {
            savePlayerState();
            releasePlayer();
        }
    }

    /**
     * Zoom is offered when the resource flag is on and the image path exists and does not end in
     * "gif". For example, "hall.gif" hides the button and "hall.jpg" shows it.
     */
    private void enableImageZoomFeatureIfNeeded() {
        String imagePath = mRoom != null ? mRoom.getImagePath() : null;
        boolean enableImageZoom = getResources().getBoolean(R.bool.enable_image_zoom_feature)
                && imagePath != null && !imagePath.endsWith("gif");

        // Set visibility on the zoom-in button
        if (mEnlargeImageButton != null) {
            if (enableImageZoom) {
                mEnlargeImageButton.setOnClickListener(this);
                mEnlargeImageButton.setVisibility(View.VISIBLE);
            } else {
                mEnlargeImageButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Measures the default display of the activity so images are requested at full screen size.
     */
    public void initGlide() {

        this.mGlideHelper = new GlideHelper(mFragment.getContext());

        final DisplayMetrics metrics = new DisplayMetrics();
        if (activity != null) {
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            mExpectedHeight = metrics.heightPixels;
            mExpectedWidth = metrics.widthPixels;
        }
    }

    /**
     * The spinner is shown before the request and hidden when loading finishes, whether it
     * succeeds or fails. Returning false lets Glide go on with its default handling, setting the
     * image or the placeholder.
     */
    public void loadImageIntoView(String imagePath, ImageView imageView, int width, int height) {

        if (mImageLoader != null) {
            mImageLoader.setVisibility(View.VISIBLE);
        }

        mGlideHelper.loadLocalThumbnailBitmap(imagePath, imageView, width, height, R.drawable.default_picture_nothumb, new RequestListener() {

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                if (mImageLoader != null) {
                    mImageLoader.setVisibility(View.GONE);
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                if (mImageLoader != null) {
                    mImageLoader.setVisibility(View.GONE);
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Each branch matches one view id set up in onCreateView, and most of them delegate to
        // TourActivity.
        int id = view.getId();
        if (id == R.id.more_menu_button) {
            // Guard so repeated taps open the transcript only once until onResume.
            if (visitTranscript) {
                visitTranscript = false;
                ((TourActivity) activity).showTranscript();
            }
        } else if (id == R.id.enlarge_button) {
            onMediaSurfaceClicked();
        } else if (id == R.id.directions_button) {
            // With turn-by-turn navigation the floor map opens on its directions page. Otherwise
            // an external maps chooser opens from the device location.
            if (activity instanceof TourActivity && ((TourActivity) activity).isTurnByTurnNavigationEnabled()) {
                goToFloorMap(true, true);
            } else {
                showDirectionView(mRoom);
            }
        } else if (id == R.id.tour_navigation_back_button) {
            // The back button acts as a floor-list button when its label equals the floor-list
            // text, and as the activity's back action otherwise.
            String floorListText = getResources().getString(R.string.navigation_bar_floorlist_button_text);
            if (TextUtils.equals(floorListText, mBackButton.getText())) {
                goToFloorMap(false, false);
            } else {
                activity.onBackPressed();
            }
        } else if (id == R.id.tour_navigation_floormap_button) {
            // Floor map button, or the Illustrators button when configured
            visitTranscript = false;
            String floorMapButtonText = mTourNavigationFloorMap.getText().toString();
            onFloorMapButtonClick(floorMapButtonText);
        } else if (id == R.id.tour_navigation_floor_list_image_button) {
            goToFloorMap(false, false);
        } else if (id == R.id.tour_navigation_map_button) {
            goToFloorMap(true, false);
        } else if (id == R.id.tour_room_next_button) {

            // The action follows the label set in initViewForPosition: buy tour on the last room
            // of tour type 1, app feedback when there is no next title, and the next room
            // otherwise.
            if (!TextUtils.isEmpty(mTourNext.getText()) && TextUtils.equals(mTourNext.getText(), getResources().getText(R.string.buy_tour))) {
                ((TourActivity) activity).launchBuyTourFlow(true);
            } else if (!TextUtils.isEmpty(mTourNext.getText()) && TextUtils.equals(mTourNext.getText(), getResources().getText(R.string.app_feedback_button_title))) {
                ((TourActivity) activity).goToAppFeedback();
            } else {
                ((TourActivity) activity).goToNextRoom();
            }
        } else if (id == R.id.tour_room_previous_button) {
            ((TourActivity) activity).goToPreviousRoom();
        } else if (id == R.id.tour_next_room_audio) {
            ((TourActivity) activity).playNextRoom();
        } else if (id == R.id.tour_browse_substops_button) {
            // Cleared so the transcript is not opened while the substops view takes over.
            visitTranscript = false;
            ((TourActivity) activity).goToSubstops(mRoom.getRoomNumber());
        }
    }

    /**
     * Enlarges the image for audio rooms and opens the full-screen player for video rooms.
     */
    private void onMediaSurfaceClicked() {
        if (!isVideoPath(mRoom.getAudioPath())) {
            displayImageZoomView();
            return;
        }

        openFullScreenVideoPlayer();
    }

    private void initVideoView(View view, boolean shouldDisplay) {
        mMediaPlayerView = view.findViewById(R.id.tour_video_view);
        // RESIZE_MODE_FIT letterboxes the video instead of cropping its view.
        mMediaPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);

        updateVideoViewVisibility(shouldDisplay);
    }

    /**
     * The custom dispatcher sees every play/pause press from these controls before the player
     * does.
     */
    private void initMediaController(View view) {
        mediaController = view.findViewById(R.id.controls);
        LinearLayout mediaControllerLayout = view.findViewById(R.id.media_controller);
        if (mediaControllerLayout != null) {
            mediaControllerLayout.setVisibility(View.VISIBLE);
        }

        if (mediaController != null) {
            mediaController.setVisibility(View.VISIBLE);
            mediaController.setControlDispatcher(new PlayerControlDispatcher());
        }
    }

    private void updateVideoViewVisibility(boolean shouldDisplay) {

        int targetVisibility = shouldDisplay ? View.VISIBLE : View.GONE;

        if (mMediaPlayerView != null) {
            mMediaPlayerView.setVisibility(targetVisibility);
        }
    }

    /**
     * Enlarges only when the room has a non-empty image path without ".gif", the host is a
     * TourActivity and the image view exists.
     */
    private void displayImageZoomView() {
        if (mRoom != null && !TextUtils.isEmpty(mRoom.getImagePath())) {
            if (activity instanceof TourActivity) {
                if (!mRoom.getImagePath().contains(".gif")) {
                    if (mImageView != null) {
                        ((TourActivity) activity).enlargeImageView(mImageView, mRoom);
                    }
                }
            }
        }
    }

    private void openFullScreenVideoPlayer() {
        // Locks the orientation before launching the full-screen activity.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

        if (mRoom != null && isVideoPath(mRoom.getAudioPath())) {
            Intent fullScreenIntent = new Intent(activity, MediaPlayerActivity.class);
            fullScreenIntent.putExtra("extra_media_url", mRoom.getAudioPath());

            // Saves the state first so the full-screen player starts at the current position and
            // play state. Request code 100 is matched in onActivityResult.
            savePlayerState();

            fullScreenIntent.putExtra("extra_media_playback_position", mMediaPlayerLastPosition);
            fullScreenIntent.putExtra("extra_media_is_playing", mMediaPlayerIsPlaying);
            startActivityForResult(fullScreenIntent, 100);
        }
    }

    private void updateAudioViewVisibility(boolean shouldDisplay) {

        int targetVisibility = shouldDisplay ? View.VISIBLE : View.GONE;

        if (mImageView != null) {
            mImageView.setVisibility(targetVisibility);
        }
    }

    /**
     * The image is loaded only when the view is shown, at the screen size from initGlide. A tap
     * anywhere on it enlarges it.
     */
    private void initAudioView(View view, boolean isVisible) {
        int visibility = isVisible ? View.VISIBLE : View.GONE;
        mImageView = view.findViewById(R.id.imageView);

        if (mImageView != null) {
            mImageView.setVisibility(visibility);
            mImageView.setOnClickListener(v -> displayImageZoomView());

            if (mRoom != null && isVisible) {
                loadImageIntoView(mRoom.getImagePath(), mImageView, mExpectedWidth, mExpectedHeight);
            }
        }

        mImageLoader = view.findViewById(R.id.loading);
    }

    /**
     * Compares the label set in onCreateView: the illustrator label goes to the illustrators
     * screen, and any other label opens the floor map using the resource flag.
     */
    public void onFloorMapButtonClick(String floorMapButtonText) {
        if (TextUtils.equals(getResources().getString(R.string.navigation_bar_illustrator_button_text), floorMapButtonText)) {
            ((TourActivity) activity).onIllustratorsButtonClick();
        } else {
            goToFloorMap(getResources().getBoolean(R.bool.enable_lands_on_floor_map_screen), false);
        }
    }

    /**
     * Uses the resource flag for the landing screen and never lands on the directions page. It
     * clears mNavigateToMap even when it does not navigate.
     */
    protected void goToFloorMap() {
        mNavigateToMap = false;

        // Navigates only while this fragment is visible and its room is the one the activity has
        // selected, so other instances of this fragment do nothing.
        if (isVisible() && activity instanceof TourActivity) {
            String selectedRoomNumber = ((TourActivity) activity).getSelectedRoomNumber();

            if (mRoom != null && !TextUtils.isEmpty(selectedRoomNumber) && selectedRoomNumber.equals(mRoom.getRoomNumber())) {
                ((TourActivity) activity).goToFloorMap(mRoom.getFloorName(), mRoom.getFloorNumber(),
                        getResources().getBoolean(R.bool.enable_lands_on_floor_map_screen), false);
            }
        }
    }

    /**
     * Same checks as the no-argument overload, but the caller chooses the landing screen and
     * whether to open the directions page.
     */
    protected void goToFloorMap(boolean landsOnFloorMapScreen, boolean landOnDirectionPage) {
        mNavigateToMap = false;

        if (isVisible() && activity instanceof TourActivity) {
            String selectedRoomNumber = ((TourActivity) activity).getSelectedRoomNumber();

            if (mRoom != null && !TextUtils.isEmpty(selectedRoomNumber) && selectedRoomNumber.equals(mRoom.getRoomNumber())) {
                ((TourActivity) activity).goToFloorMap(mRoom.getFloorName(), mRoom.getFloorNumber(), landsOnFloorMapScreen, landOnDirectionPage);
            }
        }
    }

    /**
     * Called before playback starts from the controls; it logs the toggle and lets the activity
     * handle any substop audio.
     */
    public void manageSubStopAudio() {

        if (activity instanceof TourActivity) {
            ((TourActivity) activity).sendClickEventTracking("Toggle Main Audio", mRoom.getRoomNumber());
            ((TourActivity) activity).manageAudioPlaybackForSubStop();
        }

    }

    /**
     * Positions outside 0 to maxSize-1 leave the view unfilled; for example, the -1 set in
     * onCreate when there are no arguments returns here.
     */
    public void initViewForPosition(int position, int maxSize, View v) {
        if ((position < 0) || (position >= maxSize)) {
            return;
        }

        // An empty previous title hides both the icon and the text of the previous button.
        if (TextUtils.isEmpty(mRoomPreviousTitle)) {
            mTourPrevious.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            mTourPrevious.setText(null);
        } else {
            mTourPrevious.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_nevigation_previous), null, null, null);
            mTourPrevious.setText(mRoomPreviousTitle);
        }
        //Add buy tour bottom tab button instruction
        if (mTourType == 1 && position == (mRoomCount - 1)) {
            mTourNext.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_nevigation_next), null);
            mTourNext.setText(getResources().getString(R.string.buy_tour));
        } else if (TextUtils.isEmpty(mRoomNextTitle)) {
            mTourNext.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_nevigation_next), null);
            mTourNext.setText(getResources().getString(R.string.app_feedback_button_title));
            mTourNext.setCompoundDrawablePadding(0);
        } else {
            mTourNext.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_nevigation_next), null);
            mTourNext.setText(mRoomNextTitle);
            mTourNext.setCompoundDrawablePadding(5);
        }

        if (mRoom != null) {
            final String floorName = mRoom.getFloorName();

            View footerView = v.findViewById(R.id.tour_footer);
            Drawable subStopButtonBG = getResources().getDrawable(R.drawable.icon_sliding_up);
            // The footer's minimum height is the sliding-up icon's minimum height plus the footer
            // margin dimension.
            footerView.setMinimumHeight(subStopButtonBG.getMinimumHeight() + (int) getResources().getDimension(R.dimen.tour_screen_footer_margin));

            // With no substops the button loses its background, its clickability and its
            // visibility; otherwise it shows the room's substop text or the default "more" text.
            if (mRoom.getSubstops() == null || mRoom.getSubstops().isEmpty()) {
                mShowSubStops.setBackgroundResource(0);
                mShowSubStops.setClickable(false);
                mShowSubStops.setVisibility(View.GONE);
            } else {
                mShowSubStops.setBackgroundResource(R.drawable.icon_sliding_up);
                mShowSubStops.setClickable(true);
                mShowSubStops.setVisibility(View.VISIBLE);

                if (TextUtils.isEmpty(mRoom.getSubstopText())) {
                    mShowSubStops.setText(getResources().getString(R.string.navigation_bar_more_button_text));
                } else {
                    mShowSubStops.setText(mRoom.getSubstopText());
                }
            }

            // A floor named "Today" (compared ignoring case) gets an empty title.
            if ("Today".equalsIgnoreCase(floorName)) {
                mTourTitle.setText("");
            } else {
                if (!TextUtils.isEmpty(mRoom.getFloorName())) {
                    if (getResources().getBoolean(R.bool.enable_line_break_feature)) {
                        // With the line-break feature on, only the text before the first "-" is
                        // shown. For example, "Ground Floor - East" becomes "Ground Floor ". A
                        // name made only of dashes splits to an empty array and falls back to the
                        // full name.
                        String[] floorNameParts = mRoom.getFloorName().split("-");
                        if (floorNameParts.length >= 1) {
                            mTourTitle.setText(floorNameParts[0]);
                        } else {
                            mTourTitle.setText(mRoom.getFloorName());
                        }
                    } else {
                        mTourTitle.setText(mRoom.getFloorName());
                    }
                } else {
                    // An empty or null floor name is passed to the title as it is.
                    mTourTitle.setText(mRoom.getFloorName());
                }
            }

            // Exactly one of the image view and the video view is made visible, picked by the same
            // "mp4" test used everywhere else.
            if (isVideoPath(mRoom.getAudioPath())) {
                initAudioView(v, false);
                initVideoView(v, true);
            } else {
                initAudioView(v, true);
                initVideoView(v, false);
            }

            // A fresh listener is made each time the view is built. loadAudio and loadVideo attach
            // it to the player.
            mediaPlayerListener = new MediaPlayerListener();
            initMediaController(v);
            manageAudioBarVisibility(mRoom);
        }

    }

    /**
     * Any path containing "mp4" anywhere counts as video. For example, "tour/mp4/intro.mp3" is
     * treated as video and "intro.mp3" as audio.
     */
    private boolean isVideoPath(String uriPath) {
        return !TextUtils.isEmpty(uriPath) && uriPath.contains("mp4");
    }

    private void loadMedia() {
        // Does nothing while a player exists, so callers can call it repeatedly. Only a release
        // makes it build a new one.
        if (mRoom != null && mMediaPlayer == null) {
            createMediaPlayer();

            if (!isVideoPath(mRoom.getAudioPath())) {
                updateVideoViewVisibility(false);
                updateAudioViewVisibility(true);
                loadAudio();
            } else {
                updateVideoViewVisibility(true);
                updateAudioViewVisibility(false);
                loadVideo();
            }
        }
    }

    /**
     * The play flag is applied only when there is no callback or this room is selected, so an
     * unselected room prepares without playing. Playback then moves to the stored position.
     */
    private void loadAudio() {
        if (mediaPlayerListener != null) {
            mMediaPlayer.addListener(mediaPlayerListener);
        }

        Uri audioUri = Uri.parse(mRoom.getAudioPath());

        mMediaPlayer.prepare(getMediaSource(audioUri));
        if (mCallback == null || mCallback.isRoomSelected(mRoom.getRoomNumber())) {
            mMediaPlayer.setPlayWhenReady(mMediaPlayerIsPlaying);
        }

        mMediaPlayer.seekTo(mMediaPlayerLastPosition);
    }

    /**
     * The video is prepared and moved to the stored position, but its play flag is left alone.
     * onResume, gainVisibility or a controller press starts it.
     */
    private void loadVideo() {
        if (mediaPlayerListener != null) {
            mMediaPlayer.addListener(mediaPlayerListener);
        }

        mMediaPlayerView.setPlayer(mMediaPlayer);
        mMediaPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
        Uri videoUri = Uri.parse(mRoom.getAudioPath());
        mMediaPlayer.prepare(getMediaSource(videoUri));
        mMediaPlayer.seekTo(mMediaPlayerLastPosition);
    }

    /**
     * The controller is found in onCreateView, which runs before onStart calls this, so the
     * controls are attached to the new player.
     */
    private void createMediaPlayer() {
        // 1. Create a default TrackSelector
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        ExoTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

        // 2. Create the player
        mMediaPlayer = new SimpleExoPlayer.Builder(getContext()).setTrackSelector(trackSelector)
                .setBandwidthMeter(bandwidthMeter).build();

        if (mediaController != null) {
            mediaController.setPlayer(mMediaPlayer);
        }
    }

    /**
     * DefaultDataSourceFactory reads local file, asset and network URIs, and
     * ProgressiveMediaSource plays a single media file such as an mp3 or mp4.
     */
    private MediaSource getMediaSource(Uri uri) {
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(activity,
                Util.getUserAgent(getContext(), "com.google.android.exoplayer2.ui"),
                null);

        return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
    }

    /**
     * Saves the state before releasing, so gainVisibility can rebuild the player at the same
     * position.
     */
    public void losingVisibility() {
        savePlayerState();
        releasePlayer();
    }

    /**
     * Rebuilds the player if needed, then starts playback only when the host says this room is
     * selected and should autoplay.
     */
    public void gainVisibility() {
        loadMedia();

        if (mCallback != null && (mCallback.isRoomSelected(mRoom.getRoomNumber()))
                && mCallback.shouldAutoPlayAudio(mRoomPosition)) {
            Log.d(TAG, "gainVisibility calling setPlayWhenReady");
            mMediaPlayer.setPlayWhenReady(true);
        } else {
            Log.d(TAG, "gainVisibility not calling setPlayWhenReady");
        }
    }

    /**
     * The controls are shown only when the room has an audio path that AssetManagerUtil reports as
     * existing.
     */
    private void manageAudioBarVisibility(TMansionRoom tMansionRoom) {
        AssetManagerUtil assetManagerUtil = new AssetManagerUtil(activity.getApplicationContext());
        if (mediaController != null) {
            if (!TextUtils.isEmpty(tMansionRoom.getAudioPath()) && assetManagerUtil.exists(tMansionRoom.getAudioPath())) {
                mediaController.setVisibility(View.VISIBLE);
            } else {
                mediaController.setVisibility(View.GONE);
            }
        }
    }

    private void openUrlInBrowser(String url) {
        FileLog.d(TAG, "openUrlInBrowser " + url);
        // Opens the URL with ACTION_VIEW so the system picks an app to handle it.
        startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private void showDirectionView(TMansionRoom tMansionRoom) {

        Location currentLocation = null;
        if (activity instanceof TourActivity) {
            currentLocation = ((TourActivity) activity).getCurrentLocation();
        }
        // Without a current location or a room nothing opens.
        if (currentLocation == null || tMansionRoom == null)
            return;

        FileLog.d(TAG, "showDirectionView for room : " + tMansionRoom + " From Current Location :" + currentLocation);
        // Builds a maps directions query with the device location as the start and the room's
        // coordinates as the destination, then lets the user choose the app.
        String uri = "https://maps.google.com/maps?f=d&hl=en&" + "saddr=" + currentLocation.getLatitude() + "," + currentLocation.getLongitude() + "&daddr=" + tMansionRoom.getRoomLattitude() + "," + tMansionRoom.getRoomLongitude();
        startActivity(Intent.createChooser(new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse(uri)), "Select an application"));
    }

    /**
     * Clears the play flag but keeps the player and its position, so resumeMedia can continue from
     * there.
     */
    public void pauseMedia() {
        if (mMediaPlayer != null) {
            mMediaPlayer.setPlayWhenReady(false);
        }
    }

    /**
     * Restores the stored play flag, but only when there is no callback or this room is selected.
     */
    public void resumeMedia() {
        if (mMediaPlayer != null) {
            //Is this player selected (if any)
            if (mCallback == null || mCallback.isRoomSelected(mRoom.getRoomNumber())) {
                mMediaPlayer.setPlayWhenReady(mMediaPlayerIsPlaying);
            }
        }
    }

    /**
     * Stops playback and detaches the listener before releasing, so the player sends no more
     * events to this fragment. Nulling the field lets loadMedia build a new player.
     */
    public void releasePlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.setPlayWhenReady(false);

            if (mediaPlayerListener != null) {
                mMediaPlayer.removeListener(mediaPlayerListener);
            }

            mMediaPlayer.release();
            mMediaPlayer = null;
            mMediaPlayerView.setPlayer(null);
        }
    }

    /**
     * With no player the fields keep their last values. Otherwise they capture the live play flag
     * and position.
     */
    private void savePlayerState() {
        if (mMediaPlayer == null) {
            return;
        }

        mMediaPlayerIsPlaying = mMediaPlayer.getPlayWhenReady();
        mMediaPlayerLastPosition = mMediaPlayer.getCurrentPosition();
    }

    /**
     * Navigates only when both this fragment's flag and the activity's flag allow it.
     */
    private void checkAndGoToFloorMap() {
        boolean navigateToMap = mNavigateToMap;

        if (activity instanceof TourActivity) {
            navigateToMap = mNavigateToMap && ((TourActivity) activity).getNavigateToMap();
        }

        if (navigateToMap) {
            goToFloorMap();
        }
    }

    /**
     * Clears the state before reloading, so the new player neither autoplays nor keeps the old
     * position.
     */
    private void stopAndRestartPlayer() {
        clearPlayerState();
        releasePlayer();
        loadMedia();
    }

    // Used when the media has ended and the player is restarted
    // Prevents autoplaying and resets the stored playback position
    private void clearPlayerState() {
        mMediaPlayerIsPlaying = false;
        mMediaPlayerLastPosition = -1;
    }

    /**
     * Only video rooms react: showing the menu reloads and possibly plays, and hiding it saves the
     * state and releases the player.
     */
    public void slideMenuToggle(boolean menuVisible) {
        if (mRoom != null && isVideoPath(mRoom.getAudioPath())) {
            if (menuVisible) {
                gainVisibility();
            } else if (mRoom != null) {
                savePlayerState();
                releasePlayer();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FileLog.d(TAG, " onActivityResult called with "
                + "requestCode " + requestCode + " resultCode " + resultCode + " data " + data);

        // Request code 100 matches openFullScreenVideoPlayer, and only an OK result that has
        // extras is handled.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK
                && data != null && data.getExtras() != null) {
            if (data.getBooleanExtra("extra_navigate_to_map", false)) {
                goToFloorMap();
            } else {
                // Extras missing from the result fall back to the current values. Playback then
                // resumes and moves to the position reached in full screen.
                mMediaPlayerIsPlaying = data.getBooleanExtra("extra_media_is_playing", mMediaPlayerIsPlaying);
                mMediaPlayerLastPosition = data.getLongExtra("extra_media_playback_position", mMediaPlayerLastPosition);
                resumeMedia();

                if (mMediaPlayer != null) {
                    mMediaPlayer.seekTo(mMediaPlayerLastPosition);
                }
            }
        }
    }

    /**
     * Implemented by the host activity to decide autoplay per position and which room is currently
     * selected.
     */
    public interface OnPlayAudioListener {
        boolean shouldAutoPlayAudio(int roomPosition);

        boolean isRoomSelected(String roomNumber);
    }

    /**
     * Logs each state change. When playback ends it restarts the player paused at the start and
     * may open the floor map.
     */
    private class MediaPlayerListener implements Player.EventListener {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            String stateString = "UNKNOWN_STATE -";

            switch (playbackState) {
                case ExoPlayer.STATE_IDLE:
                    stateString = "ExoPlayer.STATE_IDLE  -";
                    break;
                case ExoPlayer.STATE_BUFFERING:
                    stateString = "ExoPlayer.STATE_BUFFERING -";
                    break;
                case ExoPlayer.STATE_READY:
                    stateString = "ExoPlayer.STATE_READY -";
                    break;
                case ExoPlayer.STATE_ENDED:
                    stateString = "ExoPlayer.STATE_ENDED -";
                    stopAndRestartPlayer();
                    checkAndGoToFloorMap();
                    break;
            }

            Log.d(TAG, "changed state to " + stateString
                    + " playWhenReady: " + playWhenReady);
        }
    }

    /**
     * A play press first runs manageSubStopAudio and then goes on to the player; pause presses
     * pass straight through.
     */
    class PlayerControlDispatcher extends DefaultControlDispatcher {
        @Override
        public boolean dispatchSetPlayWhenReady(Player player, boolean playWhenReady) {
            if (playWhenReady) {
                manageSubStopAudio();
            }
            return super.dispatchSetPlayWhenReady(player, playWhenReady);
        }
    }

    /**
     * Only pauses; the player and its position stay, so playback can continue later.
     */
    public class StopAudioReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            FileLog.d(TAG, " onReceive stop_audio , trying to stop audio");
            pauseMedia();
        }
    }
}
