package com.belritix.smartmansions.service;

/**
 * Told by FileDownloadTask when its download changes state.
 */
public interface DownloadFileListener {

    /**
     * The states of a download, with what the result argument holds for each.
     */
    enum State {
        /** The download starts; the result is the URL. */
        Started,
        /** The task ended; the result is the local file, or null when it failed or was aborted. */
        Stopped,
        /** The download failed; the result is the Exception. */
        Failed,
        /** The download was cancelled; the result is null. */
        Aborted
    }

    /**
     * Check the state before casting the result; for Stopped and Aborted it may be null.
     */
    void onDownloadProcessStatusChanged(State state, Object result);
}
