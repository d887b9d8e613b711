package com.belritix.smartmansions.ui.gui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.belritix.smartmansions.R;
import com.belritix.smartmansions.configuration.FeatureConfigurationImpl;
import com.belritix.smartmansions.utils.FileLog;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

/**
 * Full-screen player for one video. It starts at the position and play state its caller passes
 * and answers where it stopped, so the caller's own player carries on from there. A video played
 * to its end also tells the caller to go on to the map when the tour goes there by itself.
 */
public class MediaPlayerActivity extends Activity {
    private static final String TAG = "MediaPlayerView";
    private static final String EXTRA_MEDIA_URL = "extra_media_url";
    private static final String EXTRA_MEDIA_PLAYBACK_POSITION = "extra_media_playback_position";
    private static final String EXTRA_MEDIA_IS_PLAYING = "extra_media_is_playing";
    private static final String EXTRA_NAVIGATE_TO_MAP = "extra_navigate_to_map";
    private SimpleExoPlayer mPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FileLog.d(TAG, "onCreate");
        // Must come before setContentView, which otherwise fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_media_player);

        // A caller without a play state (the substop list) wants the video played. A position of
        // -1 or less means "from the start".
        Bundle state = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        // Defaults: from the start, playing.
        long position = state.getLong(EXTRA_MEDIA_PLAYBACK_POSITION, 0);
        boolean playing = state.getBoolean(EXTRA_MEDIA_IS_PLAYING, true);

        mPlayer = new SimpleExoPlayer.Builder(this).build();
        mPlayer.addListener(new Player.EventListener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                if (playbackState == Player.STATE_ENDED) {
                    // The end finishes with ended true; the map flag also needs auto navigation
                    // enabled.
                    finishWithResult(true);
                }
            }
        });
        PlayerView playerView = findViewById(R.id.media_player_view);
        playerView.setPlayer(mPlayer);
        // The URL is read from the intent, which survives recreation, so it is not saved.
        mPlayer.setMediaItem(MediaItem.fromUri(getIntent().getStringExtra(EXTRA_MEDIA_URL)));
        // Zero or less plays from the start.
        if (position > 0) {
            mPlayer.seekTo(position);
        }
        // Set before prepare, so playback starts as soon as the video is ready.
        mPlayer.setPlayWhenReady(playing);
        mPlayer.prepare();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A video paused by onStop is saved as paused.
        outState.putLong(EXTRA_MEDIA_PLAYBACK_POSITION, mPlayer.getCurrentPosition());
        outState.putBoolean(EXTRA_MEDIA_IS_PLAYING, mPlayer.getPlayWhenReady());
    }

    @Override
    public void onBackPressed() {
        // Back also answers RESULT_OK with the position, so the caller carries on; it never asks
        // for the map.
        finishWithResult(false);
    }

    /**
     * Leaving the app pauses the video; turning the device keeps it playing.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // True while the screen is rebuilt for a rotation.
        if (!isChangingConfigurations()) {
            mPlayer.setPlayWhenReady(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is not used after it is released.
        mPlayer.release();
    }

    private void finishWithResult(boolean ended) {
        Intent result = new Intent();
        result.putExtra(EXTRA_MEDIA_IS_PLAYING, mPlayer.getPlayWhenReady());
        result.putExtra(EXTRA_MEDIA_PLAYBACK_POSITION, mPlayer.getCurrentPosition());
        result.putExtra(EXTRA_NAVIGATE_TO_MAP, ended && new FeatureConfigurationImpl(getResources()).isAutoTourNavigationEnabled());
        // RESULT_OK both when the video ends and when the user goes back.
        setResult(RESULT_OK, result);
        finish();
    }
}
