package com.belritix.smartmansions.musicplayer;

import android.widget.ImageView;
import android.widget.SeekBar;

/**
 * Shows a player's progress on a row's seek bar; run it on the main thread after
 * {@link #setParams(int, int)}. The fields are set by the list as its rows are bound.
 */
public class PlayerProgressRunnable implements Runnable {

    /** The bar showing the progress, or null while the playing row is not shown. */
    public SeekBar mBarToUpdate;
    /** The play/pause button of the same row, kept for the list to update. */
    public ImageView mImageToUpdate;
    /** True while the user drags the bar, which is then left alone. */
    public boolean mTrackingTouchFlag;

    /**
     * Both stay 0 until setParams, so an earlier run sets the bar to 0 of 0.
     */
    private int mTotalDuration;
    private int mCurrentPosition;

    public PlayerProgressRunnable(SeekBar barToUpdate, ImageView imageToUpdate) {
        mBarToUpdate = barToUpdate;
        mImageToUpdate = imageToUpdate;
    }

    /**
     * @param totalDuration the length of the audio, which becomes the bar's max
     * @param currentPosition the position played, in the same unit
     */
    public void setParams(int totalDuration, int currentPosition) {
        mTotalDuration = totalDuration;
        mCurrentPosition = currentPosition;
    }

    @Override
    public void run() {
        // Read once, so a rebind that sets the field to null cannot pass the check and then fail.
        SeekBar bar = mBarToUpdate;
        if (bar != null && !mTrackingTouchFlag) {
            // The max goes first because SeekBar clamps progress to its max: with max 0, a
            // position of 1500 would show as 0.
            bar.setMax(mTotalDuration);
            bar.setProgress(mCurrentPosition);
        }
    }
}
