package com.belritix.smartmansions;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.data.TMansionRoom;
import com.belritix.smartmansions.data.TTour;
import com.belritix.smartmansions.data.ride.TRide;
import com.belritix.smartmansions.displayingbitmaps.glide.GlideHelper;
import com.belritix.smartmansions.musicplayer.AudioManager;
import com.belritix.smartmansions.musicplayer.MusicService;
import com.belritix.smartmansions.tools.SubstopsListAdapter;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

/**
 * Screen listing the substops of one room of a tour, with audio playback per substop and
 * tap-to-zoom on substop images.
 */
public class SubstopActivity extends ListActivity {

    private static final String TAG = "SubstopView";
    private TextView mHideSubstops;

    /**
     * Static, so it is shared by every instance; zoomImageFromThumb keeps its own local of the
     * same name, so this field is only written by zoomOutImage.
     */
    private static float startScale;
    private int mShortAnimationDuration;
    // Hold a reference to the current animator,
    // so that it can be canceled mid-way.
    Animator mCurrentAnimator;
    ImageView mExpandableImageView, zoomImageView;
    public static final String INTENT_EXTRA_ROOM_POSITION = "SelectedRoom";

    private TMansionRoom mMansionRoom;
    private SubstopsListAdapter mSubstopsListAdapter;
    private AudioManager mAudioManager;

    private String mTourName, mMansionId;
    private ArrayList<TMansionRoom> roomArrayList;

    /**
     * Reset to true on every onResume; read and written by other code through isVisitTranscript
     * and setVisitTranscript.
     */
    private boolean visitTranscript = true;

    // Glide, Bitmap resize
    private GlideHelper mGlideHelper;

    /**
     * True while the expanded image is shown; onBackPressed uses it to zoom out instead of leaving
     * the screen.
     */
    boolean isZoomImage = false;

    private int mExpectedHeight, mExpectedWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ((SmartMansionApplication)getApplicationContext()).applicationComponent.inject(this);
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_substops);

        /* Show this activity with magic of animation */
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);

        Window window = this.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // Display cutout mode exists only from API 28 (P); the layout is kept out of the notch
            // area.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && window.getAttributes() != null) {
                window.getAttributes().layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            }
        }
        // Registered here and unregistered in onDestroy, so a "finish_self" broadcast can close
        // this screen while it exists.
        registerFinishReceiver();

        mHideSubstops = (TextView) findViewById(R.id.tour_substop_up_button);

        int roomPosition = getIntent().getIntExtra(INTENT_EXTRA_ROOM_POSITION, -1);
        mMansionId = getIntent().getStringExtra("extra_mansion_id");
        mTourName = getIntent().getStringExtra("extra_mansion_tour_name");

        // The room list is only loaded when the mansion id or the tour name is given. With the
        // ride feature on, the tour is looked up on the user instead of on the mansion.
        if(!TextUtils.isEmpty(mMansionId) || !TextUtils.isEmpty(mTourName)){
            boolean isTourGuideFeatureEnabled = getResources().getBoolean(R.bool.enable_ride_feature);
            if(isTourGuideFeatureEnabled) {
                TRide tRide = ((SmartMansionApplication) getApplication()).getSmartMansionApp().getUser()
                        .findTourByName(mTourName);
                if(tRide != null) {
                    roomArrayList = tRide.getRoomList();
                }
            }else{
                TTour tTour = ((SmartMansionApplication) getApplication()).getSmartMansionApp()
                        .getMansion(mMansionId).findTourByName(mTourName);
                if(tTour != null) {
                    roomArrayList = tTour.getRoomList();
                }
            }
        }

        // A room position of -1 means no room was passed, and a tour that was not found leaves no
        // room list; both leave mMansionRoom null. In that case no adapter or audio is set up and
        // the header text stays as laid out.
        mMansionRoom = roomPosition != -1 && roomArrayList != null ? roomArrayList.get(roomPosition) : null;
        if (mMansionRoom != null) {

            sendEventTracking("SubstopView", mMansionRoom.getRoomNumber());

            // Set List Adapter
            mSubstopsListAdapter = new SubstopsListAdapter(this, R.layout.substops_list_item, mMansionRoom.getSubstops());
            setListAdapter(mSubstopsListAdapter);

            // Setup audio player
            initAudioManager();

            // The header shows the first substop's main-stop text if there is any. A room with no
            // substops shows its room number instead.
            if(mMansionRoom.getSubstops() != null && mMansionRoom.getSubstops().size() > 0){
                String mainStopText = mMansionRoom.getSubstops().get(0).getMainstopText();
                if(mainStopText != null){
                    mHideSubstops.setText(mainStopText);
                }
            }else{
                mHideSubstops.setText(mMansionRoom.getRoomNumber() + "");
            }
            // Applied on both header paths and after the text is set.
            TypefaceUtils.setTypeFace(mHideSubstops, Typeface.BOLD);
        }

        // Register onClick only for Buttons
        mHideSubstops.setOnClickListener(v -> {
            int viewId = v.getId();
            FileLog.d(TAG, "onClick :" + viewId);
            switch (viewId) {
                case R.id.tour_substop_up_button:
                    // Make animation and hide substops
                    navigateUp();
                    break;
                default:
                    break;
            }
        });

        /* Glide, Bitmap resizing */
        initGlide();
        // Retrieve and cache the system's default "short" animation time.
        mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((SmartMansionApplication) getApplication()).getInstrumentation().visitScreen(TAG);
        visitTranscript = true;
    }

    @Override
    public void onBackPressed() {
        // While an image is zoomed, back only zooms out; the screen stays open.
        if (isZoomImage) {
            zoomOutImage();
        } else if (!isZoomImage) {
            // navigateUp calls finish again, then replaces the exit transition with the push-down
            // animation.
            super.onBackPressed();
            navigateUp();
        }
    }

    private void navigateUp() {
        // Make animation and hide substops
        finish();
        // Must follow finish() to replace the default exit transition with the push-down
        // animation.
        overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSubstopsListAdapter != null) {
            // The adapter's own onDestroy runs before the reference is dropped.
            mSubstopsListAdapter.onDestroy();
            mSubstopsListAdapter = null;
        }
        unregisterFinishReceiver();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Only a canceled result for request 1001 that carries data is handled; every other
            // result is ignored.
            case 1001:
                switch (resultCode) {
                    case RESULT_CANCELED:
                        if (data != null) {
                            handleCancelResult(data);
                        }
                        break;
                    default:
                        break;
                }
            default:
        }
    }

    private void handleCancelResult(Intent data) {
        // The cancel is passed up through setResult only if the extra is true, and the same data
        // intent is forwarded to the caller.
        boolean isCancel = data.getBooleanExtra("extra_result_data", false);
        if (isCancel) {
            setResult(RESULT_CANCELED, data);
            finish();
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        FileLog.d(TAG, "onListItemClick view :" + view.getId() + " position :" + position + " id :" + id);
    }

    /**
     * "Zooms" in on a thumbnail view by assigning the high resolution image to a hidden "zoomed-in"
     * image view and animating its bounds to fit the entire activity content area.
     *
     * @param thumbView The Image ImageView to scaling
     * @param imagePath string path
     */
    public void zoomImageFromThumb(final View thumbView, String imagePath) {
        // If there's an animation in progress, cancel it immediately and proceed with this one
        if (mCurrentAnimator != null) {
            mCurrentAnimator.cancel();
        }
        isZoomImage = true;

        // Setup ImageViews
        zoomImageView = ((ImageView) thumbView);
        mExpandableImageView = findViewById(R.id.expanded_image);
        // The expanded image is decoded at screen size, which initGlide measured during onCreate.
        loadImageIntoView(imagePath, mExpandableImageView,
                mExpectedWidth, mExpectedHeight);

        // Calculate the starting and ending bounds for the zoomed-in image.
        // This step involves lots of math. Yay, math.
        final Rect globalVisibleRect = new Rect();
        final Rect finalBounds = new Rect();
        final Point globalOffset = new Point();
        float startScale;

        // The start bounds are the global visible rectangle of the thumbnail,
        // and the final bounds are the global visible rectangle of the container
        // view. Also set the container view's offset as the origin for the
        // bounds, since that's the origin for the positioning animation
        // properties (X, Y).
        thumbView.getGlobalVisibleRect(globalVisibleRect);
        findViewById(R.id.container)
                .getGlobalVisibleRect(finalBounds, globalOffset);
        // Both rectangles are shifted into the container's coordinate space, because View.X and
        // View.Y are relative to that container.
        globalVisibleRect.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);
        // Adjust the start bounds to be the same aspect ratio as the final
        // bounds using the "center crop" technique. This prevents undesirable
        // stretching during the animation. Also calculate the start scaling
        // factor (the end scaling factor is always 1.0).
        if ((float) finalBounds.width() / finalBounds.height()
                > (float) globalVisibleRect.width() / globalVisibleRect.height()) {
            // Extend start bounds horizontally
            startScale = (float) globalVisibleRect.height() / finalBounds.height();
            float startWidth = startScale * finalBounds.width();
            float deltaWidth = (startWidth - globalVisibleRect.width()) / 2;
            globalVisibleRect.left -= deltaWidth;
            globalVisibleRect.right += deltaWidth;
        } else {
            // Extend start bounds vertically
            startScale = (float) globalVisibleRect.width() / finalBounds.width();
            float startHeight = startScale * finalBounds.height();
            float deltaHeight = (startHeight - globalVisibleRect.height()) / 2;
            globalVisibleRect.top -= deltaHeight;
            globalVisibleRect.bottom += deltaHeight;
        }
        // Hide the thumbnail and show the zoomed-in view. When the animation
        // begins, it will position the zoomed-in view in the place of the
        // thumbnail.
        thumbView.setAlpha(0f);
        mExpandableImageView.setVisibility(View.VISIBLE);
        // Set the pivot point for SCALE_X and SCALE_Y transformations
        // to the top-left corner of the zoomed-in view (the default
        // is the center of the view).
        mExpandableImageView.setPivotX(0f);
        mExpandableImageView.setPivotY(0f);
        // Construct and run the parallel animation of the four translation and
        // scale properties (X, Y, SCALE_X, and SCALE_Y).
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(mExpandableImageView, View.X,
                globalVisibleRect.left, finalBounds.left))
                .with(ObjectAnimator.ofFloat(mExpandableImageView, View.Y,
                        globalVisibleRect.top, finalBounds.top))
                .with(ObjectAnimator.ofFloat(mExpandableImageView, View.SCALE_X,
                        startScale, 1f))
                .with(ObjectAnimator.ofFloat(mExpandableImageView,
                        View.SCALE_Y, startScale, 1f));
        set.setDuration(mShortAnimationDuration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mCurrentAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mCurrentAnimator = null;
            }
        });
        set.start();
        // Stored after start() so a later zoom or tap can cancel this animation. The end and
        // cancel listeners clear it again.
        mCurrentAnimator = set;

        // Upon clicking the zoomed-in image, it should zoom back down
        // to the original bounds and show the thumbnail instead of
        // the expanded image.
        final float startScaleFinal = startScale;

        mExpandableImageView.setOnClickListener(view -> {
            if (mCurrentAnimator != null) {
                mCurrentAnimator.cancel();
            }

            // Animate the four positioning/sizing properties in parallel,
            // back to their original values.
            AnimatorSet set1 = new AnimatorSet();
            set1.play(ObjectAnimator.ofFloat(mExpandableImageView, View.X, globalVisibleRect.left))
                    .with(ObjectAnimator.ofFloat(mExpandableImageView,
                            View.Y, globalVisibleRect.top))
                    .with(ObjectAnimator.ofFloat(mExpandableImageView,
                            View.SCALE_X, startScaleFinal))
                    .with(ObjectAnimator.ofFloat(mExpandableImageView,
                            View.SCALE_Y, startScaleFinal));
            set1.setDuration(mShortAnimationDuration);
            set1.setInterpolator(new DecelerateInterpolator());
            set1.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    zoomImageView.setAlpha(1f);
                    mExpandableImageView.setVisibility(View.GONE);
                    isZoomImage = false;
                    mCurrentAnimator = null;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    zoomImageView.setAlpha(1f);
                    mExpandableImageView.setVisibility(View.GONE);
                    isZoomImage = false;
                    mCurrentAnimator = null;
                }
            });
            set1.start();
            mCurrentAnimator = set1;
        });
    }

    /**
     * Animates the expanded image back to the current thumbnail bounds, the same way as tapping
     * it.
     */
    public void zoomOutImage() {
        // If there's an animation in progress, cancel it immediately and proceed with this one
        if (mCurrentAnimator != null) {
            mCurrentAnimator.cancel();
        }

        final Rect globalVisibleRect = new Rect();
        final Rect finalBounds = new Rect();
        final Point globalOffset = new Point();

        // If zooming back into the thumbnail, calculate that
        // thumbnail's screen position to use in the animation.
        zoomImageView.getGlobalVisibleRect(globalVisibleRect);
        findViewById(R.id.container)
                .getGlobalVisibleRect(finalBounds, globalOffset);
        globalVisibleRect.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);

        if ((float) finalBounds.width() / finalBounds.height()
                > (float) globalVisibleRect.width() / globalVisibleRect.height()) {
            // Extend start bounds horizontally
            startScale = (float) globalVisibleRect.height() / finalBounds.height();
            float startWidth = startScale * finalBounds.width();
            float deltaWidth = (startWidth - globalVisibleRect.width()) / 2;
            globalVisibleRect.left -= deltaWidth;
            globalVisibleRect.right += deltaWidth;
        } else {
            // Extend start bounds vertically
            startScale = (float) globalVisibleRect.width() / finalBounds.width();
            float startHeight = startScale * finalBounds.height();
            float deltaHeight = (startHeight - globalVisibleRect.height()) / 2;
            globalVisibleRect.top -= deltaHeight;
            globalVisibleRect.bottom += deltaHeight;
        }
        // The scale of the thumbnail's bounds, just computed
        final float startScaleFinal = startScale;

        // Animate the four positioning/sizing properties in parallel,
        // back to their original values.
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(mExpandableImageView, View.X, globalVisibleRect.left))
                .with(ObjectAnimator.ofFloat(mExpandableImageView,
                        View.Y, globalVisibleRect.top))
                .with(ObjectAnimator.ofFloat(mExpandableImageView,
                        View.SCALE_X, startScaleFinal))
                .with(ObjectAnimator.ofFloat(mExpandableImageView,
                        View.SCALE_Y, startScaleFinal));
        set.setDuration(mShortAnimationDuration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                zoomImageView.setAlpha(1f);
                mExpandableImageView.setVisibility(View.GONE);
                mCurrentAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                zoomImageView.setAlpha(1f);
                mExpandableImageView.setVisibility(View.GONE);
                mCurrentAnimator = null;
            }
        });
        set.start();
        mCurrentAnimator = set;

        // Cleared at once rather than at animation end, so a second back press during the
        // animation leaves the screen.
        isZoomImage = false;
    }

    /**
     * Audio manager
     */
    public void initAudioManager() {
        mAudioManager = ((SmartMansionApplication) getApplication()).getAudioManager();

        final String AUDIO_PLAYBACK_SERVICE = "substop_playback";
        // The playback service is created once and kept by the application's AudioManager. If it
        // already exists, the list's playing row is restored from the stored substop index; this
        // needs mSubstopsListAdapter to be set first.
        if (mAudioManager.getService(AUDIO_PLAYBACK_SERVICE) == null) {
            mAudioManager.addService(AUDIO_PLAYBACK_SERVICE, new MusicService(this));
        } else {
            mSubstopsListAdapter.setPlayingPosition(mAudioManager.getSubstopIndex());
        }
    }

    public AudioManager getAudioManager() {
        return mAudioManager;
    }

    // Broadcasts a request to stop the currently playing audio
    public void manageAudioPlaybackForRoom() {
        // Broadcast without a package or component set, so any registered receiver for
        // "stop_audio" gets it.
        Intent intent = new Intent();
        intent.setAction("stop_audio");
        sendBroadcast(intent);
    }

    protected boolean sendEventTracking(String category, String label) {
        SmartMansionApplication app = (SmartMansionApplication) getApplicationContext();
        return app.getInstrumentation().event(category, label);
    }

    protected void registerFinishReceiver() {
        FileLog.d(TAG, " registerFinishReceiver for Substop Activity");
        IntentFilter intentFilterFinished = new IntentFilter(FinishSubstopReceiver.ACTION_FINISH);
        intentFilterFinished.addCategory(Intent.CATEGORY_DEFAULT);
        finishReceiver = new FinishSubstopReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(finishReceiver, intentFilterFinished, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(finishReceiver, intentFilterFinished);
        }
    }

    protected void unregisterFinishReceiver() {
        if (this.finishReceiver != null) {
            FileLog.d(TAG, " unregisterFinishReceiver for Substop Activity");
            unregisterReceiver(finishReceiver);
            this.finishReceiver = null;
        }
    }

    /**
     * Null while no receiver is registered, so unregisterFinishReceiver only unregisters once.
     */
    private FinishSubstopReceiver finishReceiver = null;

    public class FinishSubstopReceiver extends BroadcastReceiver {

        public static final String ACTION_FINISH = "finish_self";

        @Override
        public void onReceive(Context context, Intent intent) {
            FileLog.d(TAG, " onReceive finish_self , trying to finish self");
            finish();
        }
    }

    // Glide, Bitmap resize
    public void initGlide() {
        mGlideHelper = new GlideHelper(getApplicationContext());

        DisplayMetrics displaymetrics = new DisplayMetrics();
        // Full display size in pixels, used as the target size for the zoomed image.
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        mExpectedHeight = displaymetrics.heightPixels;
        mExpectedWidth = displaymetrics.widthPixels;
    }

    /**
     * load local image
     *
     * @param imagePath image source path
     * @param imageView target ImageView
     * @param newWidth  target image width
     * @param newHeight target image height
     */
    public void loadImageIntoView(String imagePath, ImageView imageView, int newWidth, int newHeight) {

        // Both callbacks return false, so Glide still handles placing the image or the default
        // placeholder itself.
        mGlideHelper.loadLocalThumbnailBitmap(imagePath, imageView, newWidth, newHeight,
                R.drawable.default_picture_nothumb, new RequestListener() {

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                });
    }

    public boolean isVisitTranscript() {
        return visitTranscript;
    }

    public void setVisitTranscript(boolean visitTranscript) {
        this.visitTranscript = visitTranscript;
    }
}
