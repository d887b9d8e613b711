package com.belritix.smartmansions.tools;

import android.os.AsyncTask;

/**
 * Receives, on the main thread, the outcome of a background task started for a screen.
 */
public interface GuiCallback<T> {

    void onSuccess(T result);

    /**
     * @return true when the error was handled
     */
    boolean onError(Exception e);

    /**
     * The types are left to each task to decide.
     */
    void onProgress(Object progress, Object total);

    /**
     * Hands over the running task so that {@link #cancel()} can stop it.
     */
    void taskCancel(AsyncTask task);

    void cancel();

    boolean isCancelled();
}
