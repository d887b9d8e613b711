package com.belritix.smartmansions.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one Volley request with form parameters off the main thread and reports its steps and
 * its answer to an {@link AsyncRequestTaskListener}.
 */
public class AsyncRequestTask extends AsyncTask<Void, String, String> {
    private static final String TAG = AsyncRequestTask.class.getSimpleName();

    private final Context mContext;
    private final String mTag;
    private final String mUrl;
    private final int mMethod;
    private final Map<String, String> mParams;
    private final AsyncRequestTaskListener mListener;

    /**
     * Set when the request failed; the answer is then null.
     */
    private VolleyError mError;

    /**
     * @param tag passed back to the listener with each progress message
     * @param method one of Volley's {@link com.android.volley.Request.Method} values
     * @param params the form fields sent with the request
     */
    public AsyncRequestTask(Context context, String tag, String url, int method,
                            Map<String, String> params, AsyncRequestTaskListener listener) {
        mContext = context;
        mTag = tag;
        mUrl = url;
        mMethod = method;
        mParams = params;
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        mListener.onPreExecute();
    }

    /**
     * Sends the request and waits for its answer. Volley hands the answer over on the main
     * thread, which stays free while this one waits.
     */
    @Override
    protected String doInBackground(Void... voids) {
        RequestFuture<String> future = RequestFuture.newFuture();
        // The future is both the answer and the error listener, so get() below ends either way.
        StringRequest request = new StringRequest(mMethod, mUrl, future, future) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends these as the form body, which only methods with a body carry.
                return mParams;
            }
        };
        // A new queue for each task; stopping it in the finally block keeps its threads from
        // outliving the request.
        RequestQueue queue = Volley.newRequestQueue(mContext);
        try {
            queue.add(request);
            publishProgress("Request sent to " + mUrl);
            return future.get();
        } catch (ExecutionException e) {
            // RequestFuture passes on Volley's error as the cause.
            mError = (VolleyError) e.getCause();
        } catch (InterruptedException e) {
            // Volley drops the request, so nothing is delivered to a future nobody waits on.
            request.cancel();
            mError = new VolleyError(e);
        } finally {
            queue.stop();
        }
        FileLog.d(TAG, mTag + " request to " + mUrl + " failed: " + mError);
        // Null tells onPostExecute the request failed; a StringRequest answer is never null.
        return null;
    }

    @Override
    protected void onProgressUpdate(String... messages) {
        mListener.onProgress(mTag, messages[0]);
    }

    @Override
    protected void onPostExecute(String response) {
        if (response == null) {
            mListener.onFailure(mError);
            return;
        }
        // An answer the listener accepts but that is not a JSON object is only logged; the
        // listener hears nothing more.
        if (mListener.processResponse(response)) {
            try {
                mListener.saveResponse(new JSONObject(response));
            } catch (JSONException e) {
                FileLog.d(TAG, mTag + " answer is not a JSON object: " + e.getLocalizedMessage());
            }
        }
    }

    @Override
    protected void onCancelled() {
        // After a cancel, onPostExecute is not called, so this is the listener's only last call.
        mListener.onTaskCancelled();
    }
}
