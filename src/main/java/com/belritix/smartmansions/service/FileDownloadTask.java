package com.belritix.smartmansions.service;

import android.os.AsyncTask;

import com.belritix.smartmansions.utils.FileLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads one URL to a local file; progress goes to the DataTransferListener and state changes
 * go to the DownloadFileListener.
 */
public class FileDownloadTask extends AsyncTask<Void, Integer, String> {

	public static final String TAG = "FileDownloadTask-";
	private File mFile;
	private final String mFileUrl;
	private final DownloadFileListener mDownloadCallback;
	private DataTransferListener mDataTransferCallback;
	private boolean mFileDownloadCancelled;

	public static final int SOCKET_TIMEOUT = 1000 * 10; // 10 sec
	public static final int BUFFER_SIZE = 1024 * 1024 * 4; //4 MB
	private long mFileSize;

	public FileDownloadTask(String fileUrl, String localFilePath,
							DownloadFileListener downloadCallback,
							DataTransferListener dataTransferCallback) {
		super();
		mFileUrl = fileUrl;
		mDownloadCallback = downloadCallback;
		mFile = new File(localFilePath);
		mDataTransferCallback = dataTransferCallback;
		mFileDownloadCancelled = false;
	}

	protected long getFileSize() {
		return mFileSize;
	}

	/*
	 * Runs on a background thread; downloads the file and returns its local path,
	 * or null if the download failed or was cancelled.
	 */
	@Override
	protected String doInBackground(Void... params) {
		try {
			FileLog.d(TAG, "doInBackground called with mFileUrl:" + mFileUrl);
			FileLog.d(TAG,
					"doInBackground called with mFile path:" + mFile.getAbsolutePath());
			URL url = new URL(mFileUrl);
			URLConnection urlConnection = url.openConnection();
			urlConnection.setConnectTimeout(SOCKET_TIMEOUT);
			urlConnection.setReadTimeout(SOCKET_TIMEOUT);
			urlConnection.connect();
			// getContentLength() returns -1 when the server sends no length, so getFileSize() can
			// be negative.
			mFileSize = urlConnection.getContentLength();
			mDataTransferCallback.started();
			// The file is opened only after started() has been reported, so a failure while
			// connecting never leaves an empty file behind. Both streams are closed on a failure too.
			try (InputStream inputStream = new BufferedInputStream(url.openStream());
					OutputStream outputStream = new FileOutputStream(mFile)) {
				byte binaryData[] = new byte[BUFFER_SIZE];
				int byteCount = 0;
				// The cancel flags are checked after each read, so a cancelled download still writes
				// nothing more than the chunk already read; the partial file stays on disk.
				while ((byteCount=inputStream.read(binaryData))!=-1
						&& !isCancelled()
						&& !mFileDownloadCancelled) {
					mDataTransferCallback.transferred(byteCount);
					outputStream.write(binaryData,0,byteCount);
				}
				outputStream.flush();
			}
			// A cancelled run reports Aborted from the background thread and returns null, so
			// onPostExecute is not the only place that reports an end state.
			if (isCancelled() || mFileDownloadCancelled) {
				mDataTransferCallback.aborted();
				mDownloadCallback.onDownloadProcessStatusChanged(
						DownloadFileListener.State.Aborted, null);
				return null;
			}
			mDataTransferCallback.completed();
			return mFile.getAbsolutePath();
		} catch (MalformedURLException e) {
			mDataTransferCallback.failed();
			mDownloadCallback.onDownloadProcessStatusChanged(
					DownloadFileListener.State.Failed, e);
			FileLog.d(TAG,
					"MalformedURLException while FTP Connection : Message :"
							+ e.getLocalizedMessage());
		} catch (IOException e) {
			mDataTransferCallback.failed();
			mDownloadCallback.onDownloadProcessStatusChanged(
					DownloadFileListener.State.Failed, e);
			FileLog.d(TAG, "IOException while FTP Connection : Message :"
					+ e.getLocalizedMessage());
		} catch (Exception e) {
			mDataTransferCallback.failed();
			mDownloadCallback.onDownloadProcessStatusChanged(
					DownloadFileListener.State.Failed, e);
			FileLog.d(TAG, "Exception while FTP Connection : Message :"
					+ e.getLocalizedMessage());
		}
		return null;
	}
	
	/*
	 * Runs on the UI thread before {@link #doInBackground}.
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
    protected void onPreExecute() {
        super.onPreExecute();
        mDownloadCallback.onDownloadProcessStatusChanged(DownloadFileListener.State.Started, mFileUrl);
    }

	/*
	 * Runs on the UI thread after {@link #doInBackground}. The specified result is the value returned by {@link #doInBackground}. 
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
       	// Stopped is reported with a null result after both failure and abort, so listeners must
       	// check for null before using the path.
       	mDownloadCallback.onDownloadProcessStatusChanged(DownloadFileListener.State.Stopped, result);
       	FileLog.d(TAG, "Success !!! File downloaded and saved at :" + result);
    }
    
    /*
	 * Runs on the UI thread if task is cancelled. The specified result is the value returned by {@link #doInBackground}. 
	 * @see android.os.AsyncTask#onCancelled(java.lang.Object)
	 */
    @Override
    protected void onCancelled(String result) {
    	FileLog.d(TAG, "onCancelled called by user cancellation");
    	// Setting this flag here only has effect if doInBackground is still looping; AsyncTask
    	// calls onCancelled after doInBackground has returned.
    	mFileDownloadCancelled = true;
    }
    
    @Override
    protected void onProgressUpdate(Integer... values) {
    	/*No progress updated for downloading file*/
    }
}
