package com.belritix.smartmansions.utils;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Receives the steps and the outcome of an {@link AsyncRequestTask}, on the main thread.
 */
public interface AsyncRequestTaskListener {

    /**
     * The request is about to be sent.
     */
    void onPreExecute();

    /**
     * @param tag the tag the task was created with
     * @param message what the task is doing
     */
    void onProgress(String tag, String message);

    /**
     * The server answered.
     *
     * @param response the body of the answer
     * @return true when the answer is a success, which then goes to {@link #saveResponse}
     */
    boolean processResponse(String response);

    /**
     * The request failed: no connection, a timeout or an HTTP error status.
     */
    void onFailure(VolleyError volleyError);

    /**
     * The task was cancelled before the answer came.
     */
    void onTaskCancelled();

    /**
     * Keeps a successful answer.
     *
     * @return true when it was kept
     */
    boolean saveResponse(JSONObject response);
}
