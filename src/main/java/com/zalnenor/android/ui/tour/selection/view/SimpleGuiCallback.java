package com.zalnenor.android.ui.tour.selection.view;

/**
 * Told, on the main thread, whether a background task of a screen succeeded.
 */
public interface SimpleGuiCallback {

    /**
     * Called on the main thread after the task has ended well.
     */
    void onTaskSuccess();

    /**
     * Called instead of onTaskSuccess when the task ended badly.
     */
    void onTaskFailure();
}
