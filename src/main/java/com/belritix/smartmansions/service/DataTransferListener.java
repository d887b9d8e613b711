package com.belritix.smartmansions.service;

/**
 * Told by FileDownloadTask, on its background thread, how the transfer of the bytes goes.
 */
public interface DataTransferListener {

    /**
     * The connection is open and the bytes start to come.
     */
    void started();

    /**
     * @param noOfBytes the bytes written to the file since the last call
     */
    void transferred(int noOfBytes);

    void completed();

    /**
     * Called on the background thread like the others, so UI changes must be posted to the main
     * thread.
     */
    void failed();

    void aborted();
}
