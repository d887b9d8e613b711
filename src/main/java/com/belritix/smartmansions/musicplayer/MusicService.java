package com.belritix.smartmansions.musicplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import com.belritix.smartmansions.utils.FileLog;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays one audio file or URL at a time with a {@link MediaPlayer}; not an Android service, so it
 * plays as long as it is kept, for instance by the app's {@link AudioManager}. Its listeners hear
 * of each state change and, while it plays, of its progress about twice a second. Use it on the
 * main thread.
 */
public class MusicService implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String TAG = MusicService.class.getSimpleName();
    /**
     * 500 ms gives the two progress calls a second.
     */
    private static final long PROGRESS_INTERVAL_MS = 500;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * A copy-on-write list lets a listener add or remove listeners from inside a callback while
     * the list is being walked.
     */
    private final List<MusicPlayerListener> mListeners = new CopyOnWriteArrayList<>();
    private MediaPlayer mMediaPlayer;
    private MusicPlayerListener.State mState = MusicPlayerListener.State.Stopped;
    private String mSongPath;

    private final Runnable mProgressUpdater = new Runnable() {
        @Override
        public void run() {
            // The updater re-posts itself only while Playing, so any other state ends the loop.
            if (mState == MusicPlayerListener.State.Playing) {
                notifyProgress();
                mHandler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    /**
     * @param context any context; only the application context is kept
     */
    public MusicService(Context context) {
        mContext = context.getApplicationContext();
    }

    public MusicPlayerListener.State getState() {
        return mState;
    }

    public void addMusicPlayerListener(MusicPlayerListener listener) {
        // Adding a listener twice does not make it hear each call twice.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeMusicPlayerListener(MusicPlayerListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Starts playing the audio at the path when nothing is loaded; otherwise pauses or resumes
     * what is loaded, as {@link #processPauseRequest()}.
     */
    public void processTogglePlaybackRequest(String path) {
        // Preparing is not Stopped, so a toggle while loading reaches processPauseRequest, which
        // does nothing then; the path is ignored.
        if (mState == MusicPlayerListener.State.Stopped) {
            play(path);
        } else {
            // The path is ignored here even when it names other audio than the loaded one.
            processPauseRequest();
        }
    }

    /**
     * Pauses the audio that plays, or resumes the paused one.
     */
    public void processPauseRequest() {
        if (mState == MusicPlayerListener.State.Playing) {
            mMediaPlayer.pause();
            mHandler.removeCallbacks(mProgressUpdater);
            setState(MusicPlayerListener.State.Paused);
        } else if (mState == MusicPlayerListener.State.Paused) {
            mMediaPlayer.start();
            setState(MusicPlayerListener.State.Playing);
            startProgressUpdates();
        }
    }

    /**
     * @param position the position to go to, in milliseconds
     */
    public void processSeekRequest(int position) {
        // Ignored while Stopped or Preparing; progress is sent at once, so a paused player's
        // listeners also see the new position.
        if (isLoaded()) {
            mMediaPlayer.seekTo(position);
            notifyProgress();
        }
    }

    /**
     * Stops the audio and unloads it.
     */
    public void processStopRequest() {
        if (mState != MusicPlayerListener.State.Stopped) {
            releasePlayer();
            setState(MusicPlayerListener.State.Stopped);
        }
    }

    /**
     * Releases the player and forgets the listeners; the service is not to be used afterwards.
     */
    public void destroy() {
        releasePlayer();
        // Set directly rather than through setState, so listeners are not told; they are dropped
        // on the next line anyway.
        mState = MusicPlayerListener.State.Stopped;
        mListeners.clear();
    }

    /**
     * @return the length of the loaded audio in milliseconds, 0 when none is ready
     */
    public int getProperDuration() {
        // The duration is read only once the player is prepared.
        return isLoaded() ? mMediaPlayer.getDuration() : 0;
    }

    /**
     * @return the position played in milliseconds, 0 when no audio is ready
     */
    public int getCurrentPlayPosition() {
        return isLoaded() ? mMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
        // The state must be Playing before the updater runs, or it stops on its first run.
        setState(MusicPlayerListener.State.Playing);
        for (MusicPlayerListener listener : mListeners) {
            listener.scrollToCurrentPlayingSong(mSongPath);
        }
        startProgressUpdates();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // After the end nothing is loaded, so the next toggle plays the path again from the start.
        releasePlayer();
        setState(MusicPlayerListener.State.Stopped);
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        FileLog.e(TAG, "Unable to play " + mSongPath + " (" + what + ", " + extra + ")");
        releasePlayer();
        setState(MusicPlayerListener.State.Stopped);
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
        return true;
    }

    private void play(String path) {
        // Any earlier player goes first, so only one plays at a time.
        releasePlayer();
        mSongPath = path;
        mMediaPlayer = new MediaPlayer();
        // keeps the CPU awake while it plays with the screen off
        mMediaPlayer.setWakeMode(mContext, PowerManager.PARTIAL_WAKE_LOCK);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
        try {
            mMediaPlayer.setDataSource(path);
            // Set only once the source is accepted; a bad path goes straight back to Stopped.
            setState(MusicPlayerListener.State.Preparing);
            mMediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            FileLog.e(TAG, "Unable to play " + path, e);
            releasePlayer();
            setState(MusicPlayerListener.State.Stopped);
        }
    }

    private boolean isLoaded() {
        return mState == MusicPlayerListener.State.Playing || mState == MusicPlayerListener.State.Paused;
    }

    private void startProgressUpdates() {
        // Removing first keeps a single updater posted, so resuming twice does not double the
        // rate.
        mHandler.removeCallbacks(mProgressUpdater);
        mHandler.post(mProgressUpdater);
    }

    private void notifyProgress() {
        // Callers reach this only with a prepared player, in Playing or Paused.
        int duration = mMediaPlayer.getDuration();
        int position = mMediaPlayer.getCurrentPosition();
        for (MusicPlayerListener listener : mListeners) {
            listener.onMusicPlayerProgressChanged(mSongPath, duration, position);
        }
    }

    private void setState(MusicPlayerListener.State state) {
        mState = state;
        for (MusicPlayerListener listener : mListeners) {
            listener.onMusicPlayerStatusChanged(state);
        }
    }

    private void releasePlayer() {
        // The updater goes before the player, so it never runs against a released one.
        mHandler.removeCallbacks(mProgressUpdater);
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
