package com.belritix.smartmansions.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Carries DownloadService's results back to the screen that started the download. The service
 * sees it as a plain ResultReceiver; the screen sets itself as the {@link Receiver}.
 */
public class DownloadResultReceiver extends ResultReceiver {

    /**
     * Gets the download results: a status code of DownloadService and its bundle.
     */
    public interface Receiver {
        void onReceiveResult(int resultCode, Bundle resultData);
    }

    /**
     * Setting it to null detaches the screen, after which results are dropped.
     */
    private Receiver mReceiver;

    /**
     * @param handler the thread's handler the results are delivered on
     */
    public DownloadResultReceiver(Handler handler) {
        // With a null handler, results are delivered on the thread that sends them.
        super(handler);
    }

    public void setReceiver(Receiver receiver) {
        mReceiver = receiver;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // Results that come while no receiver is set are dropped, not queued.
        if (mReceiver != null) {
            mReceiver.onReceiveResult(resultCode, resultData);
        }
    }
}
