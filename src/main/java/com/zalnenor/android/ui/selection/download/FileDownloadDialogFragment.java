package com.zalnenor.android.ui.selection.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.belritix.smartmansions.R;
import com.belritix.smartmansions.app.SmartMansion;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.service.DataTransferListener;
import com.belritix.smartmansions.service.DownloadFileListener;
import com.belritix.smartmansions.service.FileDownloadTask;
import com.belritix.smartmansions.tools.AbstractGuiCallback;
import com.belritix.smartmansions.utils.AssetManagerUtil;
import com.belritix.smartmansions.utils.FileLog;

import java.io.File;

/**
 * Dialog that downloads one tour zip (argument "download_url") into the download folder of the
 * content storage with a progress bar and a cancel button, unzips it into the tour's place (the
 * folder named by the argument "download_save_path", a mansion id, under the content storage, or
 * the content storage itself when there is none, as for rides), reloads the tour data and then
 * tells the host through its {@link DownloadFileCallback} before closing. The unzip cannot be
 * cancelled, so no tour is left half unpacked.
 */
public class FileDownloadDialogFragment extends DialogFragment {
    private static final String TAG = "FileDownloadDialog";

    /**
     * Set only by newInstance. It is not in the arguments, so a fragment the system recreates has
     * no callback.
     */
    private DownloadFileCallback mCallback;
    private ZipDownloadTask mDownloadTask;
    private String mDestinationPath;
    /**
     * Main thread only. Once set, the late Stopped call and any posted progress do nothing.
     */
    private boolean mCancelled = false;

    /**
     * Bytes downloaded so far; written by the download thread, read on the main thread.
     */
    private volatile long mTransferred = 0;

    private ProgressBar mProgressBar;
    private TextView mProgressText;
    private Button mCancelButton;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The callback is kept only in a field, so the host passes itself here.
     */
    public static FileDownloadDialogFragment newInstance(DownloadFileCallback callback) {
        // The caller must also set arguments holding "download_url". startDownload reads it
        // without a check.
        FileDownloadDialogFragment fragment = new FileDownloadDialogFragment();
        fragment.mCallback = callback;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the cancel button ends the download early.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_file_download, container, false);
        mProgressBar = view.findViewById(R.id.file_download_progress_bar);
        mProgressText = view.findViewById(R.id.file_download_progress_text);
        mCancelButton = view.findViewById(R.id.file_download_cancel_button);
        mCancelButton.setOnClickListener(v -> cancelDownload());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        startDownload();
    }

    /**
     * Downloads to <content>/download/<zip file name>, as the other download screens do.
     */
    private void startDownload() {
        String url = getArguments().getString("download_url");
        String savePath = getArguments().getString("download_save_path");
        String contentPath = SmartMansion.getContentStoragePath();
        // For example, a save path "7" unzips into <content>/7.
        mDestinationPath = TextUtils.isEmpty(savePath) ? contentPath : contentPath + "/" + savePath;
        File downloadFolder = new File(contentPath, "download");
        // The result is ignored; if the folder already exists, mkdirs returns false.
        downloadFolder.mkdirs();
        // Everything after the last slash becomes the name, query string included. A URL with no
        // slash is used whole.
        File zipFile = new File(downloadFolder, url.substring(url.lastIndexOf('/') + 1));
        FileLog.d(TAG, "startDownload " + url + " to " + zipFile + ", unzip to " + mDestinationPath);

        // Stays indeterminate until the server sends a length.
        mProgressBar.setIndeterminate(true);
        mProgressText.setText(R.string.file_download_waiting_text);
        mDownloadTask = new ZipDownloadTask(url, zipFile.getAbsolutePath(), mDownloadListener, mTransferListener);
        mDownloadTask.execute();
    }

    /**
     * Stops the download (the task ends after its current read), tells the host it failed and
     * closes.
     */
    private void cancelDownload() {
        FileLog.d(TAG, "cancelDownload");
        mCancelled = true;
        mDownloadTask.cancel(false);
        // Drops a pending redraw so no progress appears after the cancel.
        mHandler.removeCallbacks(mShowDownloadProgress);
        // The host is told before the dismiss, while the dialog is still attached.
        mCallback.onDownloadFailure();
        dismiss();
    }

    /**
     * Stopped comes on the main thread once the task is over, with the zip path, or null when the
     * download failed; after a cancel the task reports nothing that matters here.
     */
    private final DownloadFileListener mDownloadListener = new DownloadFileListener() {
        @Override
        public void onDownloadProcessStatusChanged(DownloadFileListener.State state, Object result) {
            FileLog.d(TAG, "onDownloadProcessStatusChanged " + state);
            // Other states are ignored. After a cancel the host has already been told, so Stopped
            // is ignored as well.
            if (state == DownloadFileListener.State.Stopped && !mCancelled) {
                if (result != null) {
                    startUnzip((String) result);
                } else {
                    finishDownload(false);
                }
            }
        }
    };

    /**
     * Called on the download thread: it only counts and hands the drawing to the main thread.
     */
    private final DataTransferListener mTransferListener = new DataTransferListener() {
        @Override
        public void started() {
            mHandler.post(mShowDownloadProgress);
        }

        @Override
        public void transferred(int noOfBytes) {
            // Only the download thread writes here, so the non-atomic += loses nothing.
            mTransferred += noOfBytes;
            // Removing before posting keeps at most one redraw queued, however fast the reads
            // come.
            mHandler.removeCallbacks(mShowDownloadProgress);
            mHandler.post(mShowDownloadProgress);
        }

        @Override
        public void completed() {
            FileLog.d(TAG, "download completed, " + mTransferred + " bytes");
        }

        @Override
        public void failed() {
            FileLog.d(TAG, "download failed");
        }

        @Override
        public void aborted() {
            FileLog.d(TAG, "download aborted");
        }
    };

    /**
     * Shows the downloaded share in percent, or stays indeterminate while the server has sent no
     * length.
     */
    private final Runnable mShowDownloadProgress = new Runnable() {
        @Override
        public void run() {
            // After a dismiss the views and getString need an attached fragment.
            if (mCancelled || !isAdded()) {
                return;
            }
            long size = mDownloadTask.getFileSize();
            if (size > 0) {
                // Computed in long, so the product cannot overflow an int. For example, 1,500,000
                // of 3,000,000 bytes gives 50.
                int percent = (int) (mTransferred * 100 / size);
                mProgressBar.setIndeterminate(false);
                mProgressBar.setProgress(percent);
                mProgressText.setText(getString(R.string.file_download_progress_text, percent));
            }
        }
    };

    private void startUnzip(String zipFilePath) {
        FileLog.d(TAG, "startUnzip " + zipFilePath);
        // The unzip cannot be stopped, so the cancel button goes away.
        mCancelButton.setVisibility(View.GONE);
        mProgressBar.setIndeterminate(false);
        mProgressBar.setProgress(0);
        mProgressText.setText(R.string.file_download_unzip_text);
        new AssetManagerUtil(requireContext().getApplicationContext()).unzipMansionAssets(
                new AbstractGuiCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // The new tour's rooms are read before the host opens it.
                        ((SmartMansionApplication) requireActivity().getApplication())
                                .getSmartMansionApp().updateMansionData();
                        finishDownload(true);
                    }

                    @Override
                    public void onProgress(Object progress, Object total) {
                        // Both values arrive as Long; for example, 2 of 8 gives 25.
                        mProgressBar.setProgress((int) ((Long) progress * 100 / (Long) total));
                    }

                    @Override
                    public boolean onError(Exception e) {
                        finishDownload(false);
                        return true;
                    }
                }, zipFilePath, mDestinationPath);
    }

    /**
     * The host is told while this dialog is still attached (SelectionHomeActivity looks for the
     * fragment below it), then the dialog closes.
     */
    private void finishDownload(boolean success) {
        FileLog.d(TAG, "finishDownload success " + success);
        if (success) {
            mCallback.onDownloadComplete();
        } else {
            Toast.makeText(requireContext(), R.string.file_download_failure_text, Toast.LENGTH_LONG).show();
            mCallback.onDownloadFailure();
        }
        // The end may come after the activity saved its state, for example when the app is in the
        // background. A plain dismiss would throw then.
        dismissAllowingStateLoss();
    }

    /**
     * FileDownloadTask keeps the size the server announced to its own package; this makes it
     * readable for the progress.
     */
    private static class ZipDownloadTask extends FileDownloadTask {

        ZipDownloadTask(String fileUrl, String localFilePath, DownloadFileListener downloadCallback,
                        DataTransferListener dataTransferCallback) {
            super(fileUrl, localFilePath, downloadCallback, dataTransferCallback);
        }

        @Override
        public long getFileSize() {
            // Only widens the visibility; the value is the parent's.
            return super.getFileSize();
        }
    }
}
