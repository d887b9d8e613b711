package com.belritix.smartmansions.utils;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.ResultReceiver;

import com.belritix.smartmansions.app.SmartMansion;
import com.belritix.smartmansions.tools.AbstractGuiCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Puts the tours that ship inside the app in place: copies each zip of the assets folder
 * "tours/" to the cache folder, unzips it into the content folder given in "extra_data" and
 * deletes the copy. Each zip holds the paths its files take under the content folder:
 * "&lt;mansionId&gt;/&lt;tourName&gt;/..." for a mansion tour, "&lt;ride folder&gt;/..." for a ride.
 * When all are done it answers on the ResultReceiver given in "result_receiver" with
 * {@link SmartMansion#RESULT_OK}, or with -1 (SmartMansion's RESULT_ERROR) when a zip could not be
 * copied or unzipped, sending it from the main thread.
 */
public class ApplicationStartupService extends Service {
    /**
     * Every FileLog line of this service carries this tag.
     */
    private static final String TAG = ApplicationStartupService.class.getSimpleName();

    private static final String EXTRA_DATA = "extra_data";
    private static final String EXTRA_RESULT_RECEIVER = "result_receiver";

    /**
     * The assets folder of the embedded tour zips.
     */
    private static final String ASSET_TOURS_FOLDER = "tours";

    /**
     * SmartMansion.RESULT_ERROR, which is not visible outside its package.
     */
    private static final int RESULT_ERROR = -1;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String contentPath = intent.getStringExtra(EXTRA_DATA);
        ResultReceiver receiver = intent.getParcelableExtra(EXTRA_RESULT_RECEIVER);
        FileLog.d(TAG, "Copying the embedded tours into " + contentPath);
        // The copy runs off the main thread, and startId goes along so the last step can stop just
        // this start request.
        new CopyToursTask(contentPath, receiver, startId).execute();
        // The system does not restart the service after its process is killed, so the intent read
        // above is always one that was sent.
        return START_NOT_STICKY;
    }

    /**
     * Unzips the copied zips one after the other, then answers.
     */
    private void unzipTours(final List<File> zips, final int index, final String contentPath,
                            final ResultReceiver receiver, final int startId) {
        // The chain ends when every zip is done; with no zip in the assets it answers OK at once.
        if (index == zips.size()) {
            finish(SmartMansion.RESULT_OK, receiver, startId);
            return;
        }
        final File zip = zips.get(index);
        new AssetManagerUtil(getApplicationContext()).unzipMansionAssets(new AbstractGuiCallback<String>() {
            @Override
            public void onSuccess(String result) {
                FileLog.d(TAG, "Unzipped " + zip.getName() + " into " + result);
                // The copy in the cache is only needed until it is unzipped.
                zip.delete();
                // The next zip starts only from this callback, so zips are unzipped one at a time,
                // in the order the assets listed them.
                unzipTours(zips, index + 1, contentPath, receiver, startId);
            }

            @Override
            public void onProgress(Object progress, Object total) {
                // only the end of each zip matters here
            }

            @Override
            public boolean onError(Exception e) {
                FileLog.e(TAG, "Unable to unzip " + zip.getName(), e);
                zip.delete();
                // The first zip that fails ends the chain; later zips are not unzipped.
                finish(RESULT_ERROR, receiver, startId);
                return true;
            }
        }, zip.getPath(), contentPath);
    }

    private void finish(int resultCode, ResultReceiver receiver, int startId) {
        FileLog.d(TAG, "Embedded tours done with result " + resultCode);
        receiver.send(resultCode, null);
        // The service stops only if no later start request came in since this one.
        stopSelf(startId);
    }

    /**
     * Copies the zips out of the assets in the background; the result is null when one could not
     * be copied.
     */
    private class CopyToursTask extends AsyncTask<Void, Void, List<File>> {
        private final String mContentPath;
        private final ResultReceiver mReceiver;
        private final int mStartId;

        CopyToursTask(String contentPath, ResultReceiver receiver, int startId) {
            mContentPath = contentPath;
            mReceiver = receiver;
            mStartId = startId;
        }

        @Override
        protected List<File> doInBackground(Void... params) {
            List<File> zips = new ArrayList<>();
            try {
                for (String name : getAssets().list(ASSET_TOURS_FOLDER)) {
                    // Anything in the folder that is not a zip is left in the assets.
                    if (!name.endsWith(".zip")) {
                        continue;
                    }
                    File zip = new File(getCacheDir(), name);
                    // Added before it is copied, so a half-written copy is deleted too when the
                    // copy fails.
                    zips.add(zip);
                    try (InputStream in = getAssets().open(ASSET_TOURS_FOLDER + "/" + name);
                         OutputStream out = new FileOutputStream(zip)) {
                        AssetManagerUtil.copy(in, out);
                    }
                }
                return zips;
            } catch (IOException e) {
                FileLog.e(TAG, "Unable to copy the embedded tours", e);
                for (File zip : zips) {
                    zip.delete();
                }
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<File> zips) {
            // Null means a copy failed and its copies are already deleted.
            if (zips == null) {
                finish(RESULT_ERROR, mReceiver, mStartId);
            } else {
                unzipTours(zips, 0, mContentPath, mReceiver, mStartId);
            }
        }
    }
}
