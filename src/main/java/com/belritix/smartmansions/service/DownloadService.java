/*
 * Downloads one archive per queued intent on the IntentService worker thread, then unzips it into
 * content storage, reporting progress through the ResultReceiver given in the intent.
 * onHandleIntent sets up preferences, a Wi-Fi lock helper and the shared notification builder,
 * then starts a FileDownloadTask. It polls once a second until a listener callback clears
 * isDownloadInProgress, cancelling the task if a stop broadcast arrives. The listeners write the
 * shared volatile flags and byte counters, and after the loop mDownloadStatus chooses between
 * unzipping and recording failure. Every notification reuses NOTIFICATION_ID and mutates mBuilder,
 * so showNotification must run before any handle notification method.
 */
package com.belritix.smartmansions.service;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.core.app.NotificationCompat;

import com.belritix.smartmansions.R;
import com.belritix.smartmansions.app.SmartMansion;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.tools.AbstractGuiCallback;
import com.belritix.smartmansions.tools.GuiCallback;
import com.belritix.smartmansions.utils.AssetManagerUtil;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.SharedPreferencesManager;

public class DownloadService extends IntentService {

    /**
     * Non-static inner receiver: it writes the enclosing service's stop flag, which the wait loop
     * in onHandleIntent checks once a second.
     */
    public class StopReceiver extends BroadcastReceiver {
        /**
         * Action matched by the IntentFilter in registerStopReceiver; a broadcast with this action
         * requests cancellation.
         */
        public static final String ACTION_STOP = "stop";

        @Override
        public void onReceive(Context context, Intent intent) {
            stop = true;
        }
    }

    public static final String TAG = "DownloadService";

    protected NotificationManager mNotificationManager;
    protected NotificationCompat.Builder mBuilder;

    /**
     * One id shared by all download and unzip notifications, so each notify call replaces the
     * previous notification instead of adding another.
     */
    public static final int NOTIFICATION_ID = 100;

    protected SharedPreferencesManager mSharedPreferencesManager = null;
    /**
     * Task for the current download, kept so the transfer listener can read its file size and
     * handleDownloadCancel can cancel it.
     */
    protected FileDownloadTask mDownloadNowTask = null;

    // The receiver where results are forwarded from this service.
    protected ResultReceiver mCallback = null;

    /**
     * Running byte total across transferred() calls; downloadFile resets it for each download.
     */
    protected long count = 0;
    /**
     * Total size read from the task when the transfer starts; paired with count in each progress
     * bundle as {count, fileSize}.
     */
    protected long fileSize = 0;

    // To Put Lock on WiFi
    protected WakeLockHelper mWifiLockHelper;

    /**
     * The process has started.
     */
    public static final int STATUS_STARTED = 0;

    /**
     * The process is running.
     */
    public static final int STATUS_RUNNING = 1;

    /**
     * The process is finish.
     */
    public static final int STATUS_FINISHED = 2;

    /**
     * The process has encountered an exceptional error.
     */
    public static final int STATUS_ERROR = 3;

    /**
     * Set true for each download so the wait loop runs until a listener callback sets it false.
     */
    protected volatile boolean isDownloadInProgress = true;
    /**
     * Outcome of the current download, written by the listeners and read by onHandleIntent after
     * the wait loop to choose unzip or failure handling.
     */
    protected volatile boolean mDownloadStatus = false;

    /**
     * Extras bundle map keys.
     */
    public static final String EXTRA_RECEIVER = "receiver";
    /**
     * Keys shared with whoever starts the service and receives its results; the progress value is
     * a two-element String array of bytes done and total.
     */
    public static final String EXTRA_URL_TO_DOWNLOAD = "fileftpurl";
    public static final String EXTRA_FILE_POSITION_DOWNLOAD = "filepositioninlist";
    public static final String EXTRA_FILE_PATH_DOWNLOAD = "filepath";
    public static final String EXTRA_FILE_PATH_SAVE = "savepath";
    public static final String EXTRA_BUNDLE_PROGRESS = "progress";
    public static final String EXTRA_BUNDLE_EXCEPTION = "exception";
    public static final String EXTRA_BUNDLE_ERROR = "error";
    public static final String EXTRA_BUNDLE_SUCCESS = "success";
    public static final String EXTRA_BUNDLE_PROCESS = "process";

    /**
     * Position of the file in the caller's list, -1 when the intent has none; echoed in result
     * bundles so the receiver can tell which item they concern.
     */
    protected int mFilePosition = -1;
    /**
     * Only StopReceiver assigns this field, and only to true.
     */
    private volatile boolean stop = false;
    private StopReceiver stopReceiver = null;

    public DownloadService() {
        super(DownloadService.class.getName());
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // IntentService queues the intent for onHandleIntent from this super call, so the call
        // must stay.
        super.onStart(intent, startId);
        FileLog.d(TAG, "onStart calling registerStopReceiver");
        // Registered on the first start only, so the one receiver is unregistered in onDestroy.
        if (stopReceiver == null) {
            registerStopReceiver();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FileLog.d(TAG, "onDestroy calling registerStopReceiver");
        // Removes the receiver registered in onStart; the call is skipped when none is registered.
        unregisterStopReceiver();
    }

    /**
     * Runs on the IntentService worker thread, which handles one intent at a time, and blocks
     * there until the download ends, so a queued intent waits for the previous download.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        long startTime = System.currentTimeMillis();
        FileLog.d(TAG, "Download Service Started! at " + startTime);

        final ResultReceiver receiver = intent.getParcelableExtra(EXTRA_RECEIVER);
        final String serverFileUrl = intent.getStringExtra(EXTRA_URL_TO_DOWNLOAD);
        String localFilePath = intent.getStringExtra(EXTRA_FILE_PATH_DOWNLOAD);
        String storagePath = intent.getStringExtra(EXTRA_FILE_PATH_SAVE);

        if (TextUtils.isEmpty(storagePath)) {
            // With no save path in the intent, archives extract into the app content storage path
            // with a trailing slash.
            storagePath = SmartMansion.getContentStoragePath() + "/";
        }

        mFilePosition = intent.getIntExtra(EXTRA_FILE_POSITION_DOWNLOAD, -1);

        mSharedPreferencesManager = new SharedPreferencesManager(this.getApplicationContext(), "smartmantionsprefsfile");

        mWifiLockHelper = new WakeLockHelper(this.getApplicationContext());

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Must come before downloadFile, because the listeners' notification helpers use mBuilder,
        // which showNotification creates.
        showNotification();

        downloadFile(serverFileUrl, localFilePath, receiver);

        // Only listener callbacks set isDownloadInProgress to false, so the loop ends on
        // completion, failure, abort or Stopped. Once stop is set, each pass repeats the cancel
        // and stopSelf, and handleDownloadCancel returns false after the task has finished.
        while (isDownloadInProgress) {
            try {
                Thread.sleep(DateUtils.SECOND_IN_MILLIS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (stop) {
                FileLog.d(TAG, "Download Service cancelled , download cancel");
                // Cancelling does not end this loop by itself; the loop still waits for a listener
                // callback to clear isDownloadInProgress.
                handleDownloadCancel(true);
                stopSelf();
            }
        }

        long endTime = System.currentTimeMillis();
        FileLog.d(TAG, "Download Complete at " + endTime + "Time Diffrence :"+ (endTime - startTime) / DateUtils.SECOND_IN_MILLIS + " seconds");

        // True only if completed() ran or the Stopped state arrived with a non-null result.
        if (mDownloadStatus) {
            // Extract downloaded zip file
            startFileUnzip(localFilePath, storagePath);
        } else {
            // Records that no download is running and keeps the failed file's position.
            handleDownloadCompletionPrefs(false, mFilePosition);
            handleDownloadFailureNotification();
        }


        FileLog.d(TAG, "Download Service Stopped!");
    }

    /**
     * Resets the per-download state (callback, flag, byte count) before starting the task, and
     * acquires the Wi-Fi lock that the completed, failed and aborted callbacks release.
     */
    public void downloadFile(String serverFileUrl, String localFilePath, ResultReceiver callback) {
        mCallback = callback;
        isDownloadInProgress = true;
        count = 0;
        mWifiLockHelper.acquire();
        mDownloadNowTask = new FileDownloadTask(serverFileUrl, localFilePath, downloadFileListener, dataTransferListener);
        // An AsyncTask instance can be executed only once, so a new task is built for every
        // download.
        mDownloadNowTask.execute();
    }

    public boolean isDownloadInProgress() {
        return isDownloadInProgress;
    }

    /**
     * Maps task states to result codes: Started sends STATUS_STARTED, Failed and Aborted send
     * STATUS_ERROR with the exception message, and Stopped only sets the flags and sends nothing.
     */
    DownloadFileListener downloadFileListener = new DownloadFileListener() {
        @Override
        public void onDownloadProcessStatusChanged(DownloadFileListener.State state, Object result) {
            Bundle bundle = new Bundle();
            switch (state) {
                case Started:
                    bundle.putInt(EXTRA_FILE_POSITION_DOWNLOAD, mFilePosition);
                    mCallback.send(STATUS_STARTED, bundle);
                    break;
                case Stopped:
                    // A non-null result counts as success. Both branches end the wait loop, and
                    // the bundle filled here is not sent.
                    if (result != null) {
                        bundle.putString(EXTRA_BUNDLE_SUCCESS, (String) result);
                        mDownloadStatus = true;
                        isDownloadInProgress = false;
                    } else {
                        mDownloadStatus = false;
                        isDownloadInProgress = false;
                    }
                    break;
                case Failed:
                    mDownloadStatus = false;
                    // For Failed and Aborted the result must be an Exception, or the cast throws
                    // ClassCastException.
                    bundle.putString(EXTRA_BUNDLE_ERROR, ((Exception) result).getLocalizedMessage());
                    bundle.putInt(EXTRA_FILE_POSITION_DOWNLOAD, mFilePosition);
                    mCallback.send(STATUS_ERROR, bundle);
                    break;
                case Aborted:
                    mDownloadStatus = false;
                    bundle.putString(EXTRA_BUNDLE_EXCEPTION, ((Exception) result).getLocalizedMessage());
                    bundle.putInt(EXTRA_FILE_POSITION_DOWNLOAD, mFilePosition);
                    mCallback.send(STATUS_ERROR, bundle);
                    break;
            }
        }
    };

    DataTransferListener dataTransferListener = new DataTransferListener() {
        // One Bundle is reused for every progress call; its keys are overwritten each time before
        // sending.
        Bundle bundle = new Bundle();
        int counter = 0;

        @Override
        public void started() {
            // Reads the size from the task once per download, before any bytes are counted.
            fileSize = mDownloadNowTask.getFileSize();
            isDownloadInProgress = true;
            FileLog.d(TAG, " Download Started ... for file size :" + fileSize);
            handleDownloadStartedNotification();
        }

        @Override
        public void transferred(int noOfBytes) {
            // count accumulates across calls: chunks of 4096 and then 1000 bytes give 5096, which
            // is sent as {"5096", fileSize}.
            count += noOfBytes;
            bundle.putStringArray(EXTRA_BUNDLE_PROGRESS, new String[]{String.valueOf(count), String.valueOf(fileSize)});
            bundle.putInt(EXTRA_FILE_POSITION_DOWNLOAD, mFilePosition);
            FileLog.d(TAG, "transferred ... total :" + count + " in last call :" + noOfBytes);
            // Throttles the notification to the 5th, 10th, 15th call and so on, while the receiver
            // gets every call.
            counter++;
            if (counter == 5) {
                handleDownloadProgressNotification((int) fileSize, (int) count);
                counter = 0;
            }
            mCallback.send(STATUS_RUNNING, bundle);
        }

        @Override
        public void completed() {
            // Each terminal callback ends the wait loop, records the outcome and releases the
            // Wi-Fi lock acquired in downloadFile.
            isDownloadInProgress = false;
            mDownloadStatus = true;
            mWifiLockHelper.release();
            FileLog.d(TAG, " Downloaded completed !!!");
        }

        @Override
        public void failed() {
            isDownloadInProgress = false;
            mDownloadStatus = false;
            mWifiLockHelper.release();
            FileLog.d(TAG, " Download failed ...");
        }

        @Override
        public void aborted() {
            isDownloadInProgress = false;
            mDownloadStatus = false;
            mWifiLockHelper.release();
            FileLog.d(TAG, "Downloaded aborted ...");
        }
    };

    private void handleDownloadProgressNotification(int total, int progress) {
        // setProgress takes the maximum first: total is the file size and progress the bytes so
        // far, both cast from long to int by the caller.
        mBuilder.setProgress(total, progress, false);
        // issues the notification
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    private void handleDownloadFailureNotification() {
        // Progress (0, 0) with indeterminate false removes the progress bar while the notification
        // stays.
        mBuilder.setContentText(getResources().getString(R.string.download_notification_failure_text)).setProgress(0, 0, false);
        // issues the notification
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    private void handleDownloadSuccessNotification() {
        mBuilder.setContentText(getResources().getString(R.string.download_notification_complete_text)).setProgress(0, 0, false);
        // issues the notification
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    private void handleDownloadStartedNotification() {
        // issues the notification
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    private void handleUnzipProgressNotification(int total, int progress) {
        // Switches the title, text and icon from download to unzip on every progress call.
        mBuilder.setContentTitle(getResources().getString(R.string.unzip_notification_text))
                .setContentText(getResources().getString(R.string.unzip_notification_progress_text))
                .setSmallIcon(R.drawable.icon_launcher);
        mBuilder.setProgress(total, progress, false);
        // issues the notification
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    private void handleUnzipFailureNotification() {
        mBuilder.setContentText(getResources().getString(R.string.unzip_notification_failure_text)).setProgress(0, 0, false);
        // issues the notification
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    private void handleUnzipSuccessNotification() {
        mBuilder.setContentText(getResources().getString(R.string.unzip_notification_complete_text)).setProgress(0, 0, false);
        // issues the notification
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

        // Runs after the unzip text is set, so the final notification shows the download-complete
        // text under the unzip title.
        handleDownloadSuccessNotification();
    }

    /**
     * Called only after a successful download; results come back through the callback built by
     * initCallback.
     */
    public void startFileUnzip(String zipFilePath, String storagePath) {
        FileLog.d(TAG, "startFileUnzip start ");
        AssetManagerUtil assetManagerUtil = new AssetManagerUtil(getApplicationContext());
        assetManagerUtil.unzipMansionAssets(initCallback(), zipFilePath, storagePath);
    }

    private GuiCallback<String> initCallback() {
        FileLog.d(TAG, "initCallback()");
        return new AbstractGuiCallback<String>() {
            private static final String LOG_TAG = "SmartMansionApplication.callback";

            // Shared by all three callbacks, so keys set in onProgress, such as the progress
            // array, remain in the bundle later sent with STATUS_FINISHED.
            Bundle bundle = new Bundle();

            @Override
            public void onSuccess(String result) {
                FileLog.d(LOG_TAG, "onSuccess()" + result);

                bundle.putString(EXTRA_BUNDLE_SUCCESS, result);
                bundle.putInt(EXTRA_FILE_POSITION_DOWNLOAD, mFilePosition);
                bundle.putString(EXTRA_BUNDLE_PROCESS, "unzip complete");

                final SmartMansionApplication smartMansionApplication = (SmartMansionApplication) getApplication();
                // Refreshes the application's mansion data before STATUS_FINISHED is sent.
                smartMansionApplication.getSmartMansionApp().updateMansionData();
                handleUnzipSuccessNotification();
                // Records that no download is running, keeping the file position.
                handleDownloadCompletionPrefs(false, mFilePosition);
                mCallback.send(STATUS_FINISHED, bundle);
            }

            @Override
            public void onProgress(Object progress, Object total) {
                // Both arguments must be Long or the casts throw ClassCastException; these locals
                // shadow the download's count and fileSize fields, which stay unchanged.
                super.onProgress(progress);
                FileLog.d(LOG_TAG, "onProgress()");
                long count = (Long) progress;
                long fileSize = (Long) total;

                handleUnzipProgressNotification((int) fileSize, (int) count);
                bundle.putStringArray(EXTRA_BUNDLE_PROGRESS, new String[]{String.valueOf(count), String.valueOf(fileSize)});
                bundle.putString(EXTRA_BUNDLE_PROCESS, "unzip in progress...");
                mCallback.send(STATUS_RUNNING, bundle);
            }

            @Override
            public boolean onError(Exception e) {
                FileLog.d(LOG_TAG, "onError()");
                handleUnzipFailureNotification();
                handleDownloadCompletionPrefs(false, mFilePosition);
                bundle.putString(EXTRA_BUNDLE_ERROR, e.getLocalizedMessage());
                bundle.putInt(EXTRA_FILE_POSITION_DOWNLOAD, mFilePosition);
                mCallback.send(STATUS_ERROR, bundle);
                return false;
            }
        };
    }

    /**
     * Writes both keys and commits them. Every caller in this class passes false, so each call
     * marks the download as no longer running.
     */
    protected void handleDownloadCompletionPrefs(boolean isDownloadRunning, int position) {
        mSharedPreferencesManager.putBoolean("download_running_status", isDownloadRunning);
        mSharedPreferencesManager.putInt("download_running_position", position);
        mSharedPreferencesManager.commit();
    }

    protected void registerStopReceiver() {
        final IntentFilter stopIntentFilter = new IntentFilter(
            StopReceiver.ACTION_STOP);
        stopIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        stopReceiver = new StopReceiver();

        try {
            // From Android 13 the receiver is registered with RECEIVER_NOT_EXPORTED, so only
            // broadcasts from this app can deliver the stop action.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(stopReceiver, stopIntentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(stopReceiver, stopIntentFilter);
            }
        } catch (Exception e) {
            FileLog.d(TAG,
                " Exception while registerStopReceiver " + e.getMessage());
        }
    }

    protected void unregisterStopReceiver() {
        try {
            if (stopReceiver != null) {
                unregisterReceiver(stopReceiver);
                // Cleared so a later onStart registers a new receiver.
                stopReceiver = null;
            }
        } catch (Exception e) {
            FileLog.d(TAG, " Exception while unregisterStopReceiver "
                + e.getMessage());
        }
    }

    /**
     * Returns false without cancelling when no task exists or it has finished; otherwise returns
     * the result of AsyncTask.cancel.
     */
    protected boolean handleDownloadCancel(boolean mayInterruptIfRunning) {
        if (mDownloadNowTask == null
            || mDownloadNowTask.getStatus() == AsyncTask.Status.FINISHED) {
            return false;
        }

        final boolean isCancelled = mDownloadNowTask
            .cancel(mayInterruptIfRunning);
        FileLog.d(TAG, " handleDownloadCancel Download Service cancelled");

        return isCancelled;
    }

    private void showNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The builder below names this same id; channels exist only from Android 8, so older
            // versions skip creating one.
            String CHANNEL_ID = "DownloadChannel";
            NotificationChannel notificationChannel =
                new NotificationChannel(CHANNEL_ID, "Download",
                    NotificationManager.IMPORTANCE_HIGH);

            notificationChannel.setDescription("Tour Downloading");
            // Replaces the IMPORTANCE_HIGH given to the constructor, so the channel is created
            // with IMPORTANCE_MIN.
            notificationChannel
                .setImportance(NotificationManager.IMPORTANCE_MIN);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        // build the notification
        NotificationCompat.Builder bld = new NotificationCompat.Builder(
            getBaseContext(), "DownloadChannel");

        bld.setSmallIcon(R.drawable.icon_launcher)
            .setContentTitle(
                getResources().getString(R.string.download_notification_text))
            .setContentText(getResources().getString(
                R.string.download_notification_progress_text));

        // Kept for the handle methods, which mutate and repost this same builder.
        mBuilder = bld;

        mNotificationManager.notify(NOTIFICATION_ID, bld.build());
    }
}
