/*
 * Binds a list of substops to rows that each show a thumbnail, a numbered title, a play/pause
 * toggle with a seek bar, and buttons for the transcript and image zoom, and it drives audio for
 * one row at a time through a MusicService. Three fields carry the playback state between calls:
 * mPlayingPosition marks the active row (-1 for none), mMusicService holds the current service,
 * and mPlayerProgressRunnable holds the bar and button that progress goes to. Each getView call
 * rebinds a row, and setupView points the runnable at whichever recycled row now shows the playing
 * position. A toggle tap stops and destroys any earlier service, then either opens a full-screen
 * video player or starts a fresh service. Service callbacks update the widgets, and onDestroy
 * hands the live service back to the activity so that a later adapter can resume it.
 */
package com.belritix.smartmansions.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belritix.smartmansions.R;
import com.belritix.smartmansions.SubstopActivity;
import com.belritix.smartmansions.TranscriptPopupActivity;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.data.TMansionSubstop;
import com.belritix.smartmansions.displayingbitmaps.glide.GlideHelper;
import com.belritix.smartmansions.musicplayer.MusicPlayerListener;
import com.belritix.smartmansions.musicplayer.MusicService;
import com.belritix.smartmansions.musicplayer.PlayerProgressRunnable;
import com.belritix.smartmansions.ui.gui.activities.MediaPlayerActivity;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

/**
 * One instance serves as click listener, music service listener and seek bar listener for every
 * row, so the position of a tapped row reaches the callbacks through view tags rather than through
 * separate listener objects.
 */
public class SubstopsListAdapter extends ArrayAdapter<TMansionSubstop> implements
        View.OnClickListener, MusicPlayerListener,
        SeekBar.OnSeekBarChangeListener {
    public static final String TAG = "SubstopsListAdapter :-";
    /**
     * A no-argument Handler binds to the looper of the thread that builds the adapter.
     * onMusicPlayerStatusChanged posts its widget updates through it.
     */
    private final Handler mHandler = new Handler();
    private Activity activity;
    private ArrayList<TMansionSubstop> mListData;
    /**
     * Item of the row being bound. getView sets it and setupView reads it, so the two must run in
     * that order.
     */
    private TMansionSubstop mListItem;
    /**
     * Thumbnail target size, fixed once by initGlide from the display metrics.
     */
    private int mExpectedHeight;
    private int mExpectedWidth;
    /**
     * Index of the row whose audio is active, or -1. It is set on a toggle tap and reset to -1 on
     * a Stopped callback or when the tapped row is a video.
     */
    private int mPlayingPosition = -1;
    private MusicService mMusicService;
    /**
     * Holder of the last bound row. enableImageZoomFeatureIfNeeded and setupView read this field
     * as well as their arguments, so it must be assigned before either runs.
     */
    private ViewHolder mViewHolder;
    private GlideHelper mGlideHelper;
    /**
     * Null until a row starts or resumes audio, and null again after playback switches rows. Its
     * mBarToUpdate and mImageToUpdate are moved to whichever row currently shows the playing
     * position.
     */
    private PlayerProgressRunnable mPlayerProgressRunnable;
    /**
     * Last position reported by the service. It is kept even when no runnable exists, so a rebind
     * of the playing row can restore its bar.
     */
    private int mCurrentPosition;

    private TMansionSubstop mSelectedSubstop;

    /**
     * ArrayAdapter gets the same list instance, so getCount and getView read the caller's list
     * directly. initGlide runs here so the thumbnail sizes are set before the first bind.
     */
    public SubstopsListAdapter(Activity context, int resId, ArrayList<TMansionSubstop> list) {
        super(context, resId, list);
        activity = context;
        mListData = list;
        initGlide();
    }

    @Override
    public int getCount() {
        return mListData.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        mListItem = mListData.get(position);
        // A new holder is made on every call but is replaced by the tagged one when convertView is
        // recycled.
        mViewHolder = new ViewHolder();

        // Views are looked up and the toggle and more-menu listeners are attached only on
        // inflation, because these do not depend on the row. The position changes on each bind and
        // travels in the tags that setupView sets.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.substops_list_item, parent, false);

            mViewHolder.mSubstopIcon = view
                    .findViewById(R.id.substop_image_view);

            mViewHolder.mSubstopIconLoader = view.findViewById(R.id.loading);
            mViewHolder.mTogglePlaybackButton = view
                    .findViewById(R.id.substop_audio_toggle);
            mViewHolder.mMoreIconButton = view
                    .findViewById(R.id.substop_more_menu_button);

            mViewHolder.mMusicProgressBar = view
                    .findViewById(R.id.substop_audio_progress_bar);
            mViewHolder.mSubstopTitle = view.findViewById(R.id.substop_title);
            mViewHolder.mEnlargeIcon = view.findViewById(R.id.substop_enlarge_button);

            mViewHolder.mTogglePlaybackButton.setOnClickListener(this);
            mViewHolder.mMoreIconButton.setOnClickListener(this);

            view.setTag(mViewHolder);
            FileLog.d(TAG, "Progress bar initialized mMusicProgressBar :"
                    + mViewHolder.mMusicProgressBar.getId());
        } else {
            mViewHolder = (ViewHolder) view.getTag();
        }
        // Zoom is set on every bind, as a recycled view may have shown a video row or an image row.
        enableImageZoomFeatureIfNeeded(view, mListItem);

        setupView(mViewHolder, position);

        return view;
    }

    /**
     * Clicks are handled only when the resource flag is on and the row is not a video. The enlarge
     * button and the thumbnail then both route to onClick, which reads the position tags from
     * setupView. Otherwise the button is hidden and the thumbnail's listener is removed, so a
     * recycled row cannot keep a stale listener.
     */
    private void enableImageZoomFeatureIfNeeded(View view, TMansionSubstop item) {
        boolean enableImageZoom = view.getResources().getBoolean(R.bool.enable_image_zoom_feature);
        boolean isVideo = isVideoPath(item);
        if (!enableImageZoom || isVideo) {
            mViewHolder.mEnlargeIcon.setVisibility(View.GONE);
            mViewHolder.mSubstopIcon.setOnClickListener(null);
        } else {
            mViewHolder.mEnlargeIcon.setOnClickListener(this);
            mViewHolder.mEnlargeIcon.setVisibility(View.VISIBLE);
            mViewHolder.mSubstopIcon.setOnClickListener(this);
        }
    }

    /**
     * A row counts as a video when its audio path contains "mp4" anywhere. For example,
     * "tour/clip.mp4" gives true, while a null item or an empty path gives false.
     */
    private boolean isVideoPath(TMansionSubstop item) {
        if (item == null) {
            return false;
        }

        String path = item.getAudioPath();
        if (!TextUtils.isEmpty(path) && path.contains("mp4")) {
            return true;
        }

        return false;
    }

    @Override
    public void onProgressChanged(SeekBar a_SeekBar, int a_Progress, boolean a_IsFromUser) {

    }

    /**
     * Raises the runnable's tracking flag while the user drags, and onStopTrackingTouch lowers it
     * again. There is no runnable when no row is playing.
     */
    @Override
    public void onStartTrackingTouch(SeekBar a_SeekBar) {
        if (mPlayerProgressRunnable != null) {
            mPlayerProgressRunnable.mTrackingTouchFlag = true;
        }
    }

    private void setupView(ViewHolder viewHolder, int a_Position) {
        // The thumbnail tag is stored under a resource key, while the enlarge button uses the
        // plain tag. onClick reads each one the same way it was written here.
        loadImageIntoView(mListItem.getImagePath(), viewHolder.mSubstopIcon, mExpectedWidth, mExpectedHeight, viewHolder.mSubstopIconLoader);
        mViewHolder.mSubstopIcon.setTag(R.id.substop_image_view, a_Position);
        viewHolder.mEnlargeIcon.setTag(a_Position);
        viewHolder.mSubstopTitle.setText(mListItem.getSubstopNumber()
                + " " + mListItem.getSubstopName());
        TypefaceUtils.setTypeFace(mViewHolder.mSubstopTitle, Typeface.NORMAL);
        FileLog.d(TAG, "Passing Progress bar to pause button mMusicProgressBar :"
                + mViewHolder.mMusicProgressBar.getId());
        // Three cases follow. If this is the playing row and there is no runnable, for example
        // with a fresh adapter after onDestroy saved the service, playback is resumed from the
        // activity's stored service. If it is the playing row and a runnable exists, the runnable
        // is moved to this row's widgets. If a runnable exists and this is any other row, the row
        // is reset to idle.
        if (a_Position == mPlayingPosition && mPlayerProgressRunnable == null) {
            FileLog.e(TAG, "playing position :" + mPlayingPosition + "a_Position :" + a_Position);

            resumeMusicView(mViewHolder.mMusicProgressBar, mViewHolder.mTogglePlaybackButton);
        } else if (a_Position == mPlayingPosition && mPlayerProgressRunnable != null) {
            FileLog.e(TAG, "playing position :" + mPlayingPosition + "a_Position :" + a_Position);
            // resume the progressbar n image button
            if (isVideoPath(mListItem)) {
                FileLog.e(TAG, "playing position :" + mPlayingPosition + " is of video item");
            } else {
                // This row's view may be a recycled one, so the runnable is pointed at the widgets
                // that now show the playing position and the bar is restored from the last
                // reported position.
                mPlayerProgressRunnable.mBarToUpdate = mViewHolder.mMusicProgressBar;
                mPlayerProgressRunnable.mImageToUpdate = mViewHolder.mTogglePlaybackButton;
                mViewHolder.mMusicProgressBar.setProgress(mCurrentPosition);
                mViewHolder.mTogglePlaybackButton.setBackgroundResource(R.drawable.icon_pause);
            }
        } else if (mPlayerProgressRunnable != null && a_Position != mPlayingPosition) {
            FileLog.e(TAG, "playing position :" + mPlayingPosition + "a_Position :" + a_Position);
            // Suppose row 2 is playing and its view is recycled for row 9. Row 9 is reset to a
            // zero bar and the play icon, and the runnable is detached from these widgets so row
            // 2's progress does not draw onto row 9.
            mViewHolder.mMusicProgressBar.setProgress(0);
            mViewHolder.mTogglePlaybackButton.setBackgroundResource(R.drawable.icon_play);

            if (mPlayerProgressRunnable.mBarToUpdate == mViewHolder.mMusicProgressBar) {
                mPlayerProgressRunnable.mBarToUpdate = null;
            }

            if (mPlayerProgressRunnable.mImageToUpdate == mViewHolder.mTogglePlaybackButton) {
                mPlayerProgressRunnable.mImageToUpdate = null;
            }
        }

        // The toggle's tag pairs the position with this row's bar and button, which initMusicView
        // needs to wire a new service to the tapped row.
        mViewHolder.mTogglePlaybackButton.setTag(new ViewTag(
                a_Position, mViewHolder.mMusicProgressBar,
                mViewHolder.mTogglePlaybackButton));
        mViewHolder.mMoreIconButton.setTag(a_Position);

    }

    /**
     * Only runs inside a SubstopActivity. It takes the service that onDestroy stored under
     * "substop_playback", re-registers as its listener, and builds a runnable seeded with the
     * service's duration and current position. The runnable is run once straight away so the bar
     * shows the right point before the next progress callback.
     */
    private void resumeMusicView(
            SeekBar a_ProgressBar, ImageView a_TogglePlayback) {
        FileLog.d(TAG, "resumeMusicView progressBar - "
                + a_ProgressBar + " and togglePlayback -"
                + a_TogglePlayback);
        if (a_ProgressBar != null) {
            a_ProgressBar.setOnSeekBarChangeListener(this);
            a_ProgressBar.setProgress(0);
            a_ProgressBar.setMax(0);
            if (activity instanceof SubstopActivity) {
                //gets music service from substop maintained list for resuming player
                MusicService service = ((SubstopActivity) activity)
                        .getAudioManager().getService("substop_playback");
                setMusicService(service, a_ProgressBar, a_TogglePlayback);

                ((SubstopActivity) activity)
                        .getAudioManager().setSubstopIndex(mPlayingPosition);
                // As service is not new created so service wasn't initialized
                // Initializing progress runnable after getting service for
                // resume command
                mPlayerProgressRunnable = new PlayerProgressRunnable(a_ProgressBar, null);

                // The constructor received null for the image, so both targets are assigned
                // directly here.
                mPlayerProgressRunnable.mBarToUpdate = a_ProgressBar;
                mPlayerProgressRunnable.mImageToUpdate = a_TogglePlayback;
                mPlayerProgressRunnable.setParams(service.getProperDuration(), service.getCurrentPlayPosition());
                activity.runOnUiThread(mPlayerProgressRunnable);


                updatePlayPauseMusicPlayerButton(
                        mPlayerProgressRunnable.mBarToUpdate,
                        mPlayerProgressRunnable.mImageToUpdate);
            }

        }
    }

    /**
     * Sets up a brand-new MusicService for the tapped row and a runnable bound to that row's bar
     * and button. It does not start playback: the caller must send processTogglePlaybackRequest to
     * mMusicService next. When the bar is null, nothing is created.
     */
    private void initMusicView(
            SeekBar a_ProgressBar, ImageView a_TogglePlayback) {
        FileLog.d(TAG, "initMusicView a_ProgressBar - "
                + a_ProgressBar + " and a_TogglePlayback -"
                + a_TogglePlayback);
        if (a_ProgressBar != null) {
            a_ProgressBar.setOnSeekBarChangeListener(this);
            a_ProgressBar.setProgress(0);
            a_ProgressBar.setMax(0);
            MusicService service = new MusicService(activity);
            setMusicService(service, a_ProgressBar, a_TogglePlayback);

            // Initializing progress runnable for new playing command
            mPlayerProgressRunnable = new PlayerProgressRunnable(a_ProgressBar, a_TogglePlayback);
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id, because one listener serves every row. For the toggle, the
        // activity's manageAudioPlaybackForRoom runs before this adapter handles the row.
        int id = view.getId();
        FileLog.d(TAG, "onClick called" + id);
        if (id == R.id.substop_audio_toggle) {
            ViewTag viewTag = (ViewTag) view.getTag();

            if (activity instanceof SubstopActivity) {
                ((SubstopActivity) activity)
                        .manageAudioPlaybackForRoom();
            }

            manageAudioPlaybackForPosition(viewTag);
        } else if (id == R.id.substop_more_menu_button) {
            // The more-menu tag is the plain Integer position set in setupView.
            Integer tag = (Integer) view.getTag();
            if (tag != null) {
                mSelectedSubstop = null;
                mSelectedSubstop = mListData.get(tag);
            }

            showTranscript(mSelectedSubstop.getTranscript(), mSelectedSubstop);
        } else if (id == R.id.substop_image_view) {
            // The Integer unboxes into enlargeImage's int, and that method ignores -1.
            Integer tag = (Integer) view.getTag(R.id.substop_image_view);
            enlargeImage(view, tag);
        } else if (id == R.id.substop_enlarge_button) {
            Integer tag = (Integer) view.getTag();
            enlargeImage(view, tag);
        }
    }

    /**
     * Maps the service state onto the given widgets. Preparing or Playing shows the pause icon.
     * Paused shows the play icon and keeps the bar. Stopped shows the play icon and also sets the
     * bar's progress and max to 0. Nothing changes when the button or the service is null.
     */
    private void updatePlayPauseMusicPlayerButton(SeekBar aProgressBar, ImageView aTogglePlayback) {
        FileLog.d(TAG, "updatePlayPauseMusicPlayerButton a_ProgressBar - "
                + aProgressBar + " and a_TogglePlayback -"
                + aTogglePlayback);

        if (aTogglePlayback != null && mMusicService != null) {
            if (mMusicService.getState() == MusicPlayerListener.State.Preparing
                    || mMusicService.getState() == MusicPlayerListener.State.Playing) {
                aTogglePlayback
                        .setBackgroundResource(R.drawable.icon_pause);
            } else {
                if (mMusicService.getState() == MusicPlayerListener.State.Stopped && aProgressBar != null) {
                    aProgressBar.setProgress(0);
                    aProgressBar.setMax(0);
                }
                aTogglePlayback.setBackgroundResource(R.drawable.icon_play);
            }
        }
    }

    /**
     * The listener is removed from the previous service first, so callbacks from an old service
     * cannot change the widgets. Passing null only detaches.
     */
    private void setMusicService(
            MusicService a_MusicService, SeekBar a_ProgressBar, ImageView a_TogglePlayback) {
        if (mMusicService != null) {
            mMusicService.removeMusicPlayerListener(this);
        }
        mMusicService = null;
        mMusicService = a_MusicService;

        if (mMusicService != null) {
            mMusicService.addMusicPlayerListener(this);
            updatePlayPauseMusicPlayerButton(a_ProgressBar, a_TogglePlayback);
        }

    }

    /**
     * Callback from Music Service
     */
    @Override
    public void onMusicPlayerStatusChanged(final MusicPlayerListener.State a_State) {
        mHandler.post(() -> {
                    if ((a_State == MusicPlayerListener.State.Playing
                            || a_State == MusicPlayerListener.State.Paused
                            || a_State == MusicPlayerListener.State.Stopped)
                            && mPlayerProgressRunnable != null) {

                        if (a_State == MusicPlayerListener.State.Stopped) {
                            setPlayingPosition(-1);
                        }

                        updatePlayPauseMusicPlayerButton(
                                mPlayerProgressRunnable.mBarToUpdate,
                                mPlayerProgressRunnable.mImageToUpdate);
                    }
                }
        );
    }

    @Override
    public void scrollToCurrentPlayingSong(String a_FindSong) {


    }


    /**
     * Callback from Music Service
     */
    @Override
    public void onMusicPlayerProgressChanged(String a_SongName, int a_TotalDuration, int currentPosition) {


        // Stored before the null check so that setupView can restore the bar even while no
        // runnable exists.
        mCurrentPosition = currentPosition;

        if (mPlayerProgressRunnable == null) {
            return;
        }

        // Each report refreshes the runnable's duration and position and runs it on the UI thread,
        // which updates whichever row the runnable currently targets.
        mPlayerProgressRunnable.setParams(a_TotalDuration, currentPosition);
        activity.runOnUiThread(mPlayerProgressRunnable);
    }

    /**
     * Callback from Music Progress Bar
     */
    @Override
    public void onStopTrackingTouch(SeekBar a_SeekBar) {
        // The runnable is dropped when a video row starts, so a drag may come with none.
        if (mPlayerProgressRunnable != null) {
            mPlayerProgressRunnable.mTrackingTouchFlag = false;
        }
        // The bar's progress value is passed to the service unchanged, once per drag.
        if (mMusicService != null) {
            mMusicService.processSeekRequest(a_SeekBar.getProgress());
        }
    }

    /**
     * Before detaching, the live service and the playing index are saved in the activity's audio
     * manager under "substop_playback", which resumeMusicView later reads. The service itself is
     * not stopped here. The adapter then drops its list, item and holder references.
     */
    public void onDestroy() {
        if (mMusicService != null) {
            if (activity instanceof SubstopActivity) {
                ((SubstopActivity) activity)
                        .getAudioManager().addService(
                        "substop_playback", mMusicService);
                (
                        (SubstopActivity) activity).getAudioManager().
                        setSubstopIndex(mPlayingPosition);
            }

            mMusicService.removeMusicPlayerListener(this);
            mMusicService = null;
        }

        if (mViewHolder != null && mViewHolder.mSubstopIcon != null) {
            mViewHolder.mSubstopIcon.setImageDrawable(null);
            mViewHolder = null;
        }

        if (mListItem != null) {
            mListItem = null;
        }

        if (mListData != null) {
            mListData = null;
        }
    }

    /**
     * Only records the index. Rows reflect it on their next bind through setupView.
     */
    public void setPlayingPosition(int position) {
        FileLog.d(TAG, "playing position  " + position);
        mPlayingPosition = position;
    }

    /**
     * @param viewTag This parameter contains information about view tag model whose
     * state need to be played or handled
     */
    private void manageAudioPlaybackForPosition(
            ViewTag viewTag) {
        if (viewTag != null) {

            int clickPosition = viewTag.position;
            TMansionSubstop item = mListData.get(viewTag.position);
            sendClickEventTracking("Toggle Substop Audio", item.getSubstopNumber());
            FileLog.d(TAG,
                    "clickPosition " + clickPosition
                            + " and mPlayingPosition:" + mPlayingPosition);
            if (clickPosition != mPlayingPosition) {
                setPlayingPosition(clickPosition);

                if (mMusicService != null) {
                    // The listener is removed before the stop request, so a Stopped callback from
                    // the old service cannot reset mPlayingPosition after it has already been set
                    // to the new row.
                    mMusicService.removeMusicPlayerListener(this);
                    mMusicService.processStopRequest();
                    if (mPlayerProgressRunnable != null) {
                        // The old row's widgets are refreshed from the stopping service's state
                        // while both still exist, and then the runnable targets are cleared.
                        updatePlayPauseMusicPlayerButton(
                                mPlayerProgressRunnable.mBarToUpdate,
                                mPlayerProgressRunnable.mImageToUpdate);

                        mPlayerProgressRunnable.mBarToUpdate = null;
                        mPlayerProgressRunnable.mImageToUpdate = null;
                        mPlayerProgressRunnable = null;
                    }

                    mMusicService.destroy();
                    mMusicService = null;
                }

                // Checking for video path
                if (isVideoPath(item)) {
                    // Video rows keep no playing position, because they play in
                    // MediaPlayerActivity rather than in the list.
                    setPlayingPosition(-1);
                    openFullScreenVideoPlayer(item);
                } else {

                    FileLog.d(TAG, "calling initMusicView " + viewTag.position);

                    initMusicView(
                            viewTag.progress, viewTag.togglePlayback);
                    mMusicService.processTogglePlaybackRequest(item.getAudioPath());
                }
            } else {
                // The icon changes afterwards through onMusicPlayerStatusChanged, not directly
                // here.
                if (mMusicService != null) {
                    mMusicService.processPauseRequest();
                }
            }
        }
    }

    /**
     * The click is always tracked, but the popup opens only when the activity's visit-transcript
     * flag is set and the text is not null. The flag is cleared before launch, so a repeated tap
     * does nothing until the activity sets it again. The result comes back to the activity with
     * request code 1001.
     */
    private void showTranscript(String text, TMansionSubstop item) {
        FileLog.d(TAG, "showTranscript for room : "
                + text);
        sendClickEventTracking("View Substop Transcript", item.getSubstopNumber());
        if (activity instanceof SubstopActivity) {
            boolean isVisitTranscript = ((SubstopActivity) activity)
                    .isVisitTranscript();
            if (text != null && isVisitTranscript) {
                ((SubstopActivity) activity)
                        .setVisitTranscript(false);
                TranscriptPopupActivity.launchPopupForResult(
                        activity, text,
                        1001);
            }
        }
    }

    /**
     * A position of -1 is skipped. Otherwise the tap is tracked and the activity zooms the image
     * from the tapped view, using the item's image path.
     */
    private void enlargeImage(View view,
                              int position) {
        if (position != -1) {
            mSelectedSubstop = null;
            TMansionSubstop item = mListData.get(position);
            sendClickEventTracking("Enlarge Substop Image", item.getSubstopNumber());
            if (activity instanceof SubstopActivity) {
                ((SubstopActivity) activity)
                        .zoomImageFromThumb(view, item.getImagePath());
            }
        }
    }

    /**
     * The label is the substop number. The application context must be a SmartMansionApplication,
     * or the cast fails.
     */
    private void sendClickEventTracking(String action, String labelValue) {

        ((SmartMansionApplication) activity
                .getApplicationContext())
                .getInstrumentation()
                .buttonClick(action, labelValue);
    }

    /**
     * The sizes use integer division of the display metrics. For example, a 1080x1920 display
     * gives a width of 360 and a height of 480.
     */
    private void initGlide() {
        mGlideHelper = new GlideHelper(activity);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        mExpectedHeight = displaymetrics.heightPixels / 4;
        mExpectedWidth = displaymetrics.widthPixels / 3;


    }


    /**
     * Both callbacks only hide the row's spinner and return false. Returning false lets Glide
     * still put the loaded image, or the default placeholder, into the view itself.
     */
    private void loadImageIntoView(String path,
                                   ImageView view,
                                   int imgWidth,
                                   int imgHeight,
                                   final ProgressBar loading) {
        mGlideHelper.loadLocalThumbnailBitmap(path, view, imgWidth, imgHeight,
                R.drawable.default_picture_nothumb, new RequestListener() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                        if (loading != null) {
                            loading.setVisibility(View.GONE);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        if (loading != null) {
                            loading.setVisibility(View.GONE);
                        }
                        return false;
                    }
                }, false, false);
    }

    /**
     * Orientation is locked before the path is checked, so the lock applies even when no player
     * starts. The path is passed under "extra_media_url" with request code 100.
     */
    private void openFullScreenVideoPlayer(TMansionSubstop substop) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        if (substop != null && !TextUtils.isEmpty(substop.getAudioPath())) {
            Intent myIntent = new Intent(activity, MediaPlayerActivity.class);
            myIntent.putExtra("extra_media_url", substop.getAudioPath());
            activity.startActivityForResult(myIntent, 100);
        }
    }

    /**
     * Widget references for one inflated row, kept in the row view's tag.
     */
    static class ViewHolder {
        TextView mSubstopTitle;
        ImageView mSubstopIcon;

        ImageView mEnlargeIcon;
        ImageView mTogglePlaybackButton;
        ImageView mMoreIconButton;
        SeekBar mMusicProgressBar;
        ProgressBar mSubstopIconLoader;
    }

    /**
     * Tag on each toggle button. It captures the position and that row's bar and button at bind
     * time. The constructor calls getId on both widgets, so neither may be null.
     */
    public static class ViewTag {
        int position;
        SeekBar progress;
        ImageView togglePlayback;

        ViewTag(int a_Position, SeekBar a_ProgressBar,
                ImageView a_TogglePlayback) {

            FileLog.d(TAG, "Initializing Progress bar inside ViewTag :"
                    + a_ProgressBar.getId() + " a_TogglePlayback:"
                    + a_TogglePlayback.getId());
            position = a_Position;
            progress = a_ProgressBar;
            togglePlayback = a_TogglePlayback;
        }
    }
}
