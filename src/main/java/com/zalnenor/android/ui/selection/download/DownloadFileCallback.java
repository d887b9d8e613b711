package com.zalnenor.android.ui.selection.download;

/**
 * Told, on the main thread, how a tour download and unzip started from a selection screen ended.
 */
public interface DownloadFileCallback {

    /**
     * The tour is downloaded, unzipped and its data loaded.
     */
    void onDownloadComplete();

    /**
     * The download or unzip failed, or the user cancelled. The dialog closes right after this
     * call.
     */
    void onDownloadFailure();
}
