package com.belritix.smartmansions.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.belritix.smartmansions.tools.GuiCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.inject.Inject;

/**
 * File work on the tour content: checks, deletes and unzips downloaded tours. Every method takes
 * whole paths, so neither the context nor the content storage path it is given is needed.
 */
public class AssetManagerUtil {
    private static final String TAG = AssetManagerUtil.class.getSimpleName();
    private static final int BUFFER_SIZE = 64 * 1024;

    /**
     * The context is taken only so the class can be injected.
     */
    @Inject
    public AssetManagerUtil(Context context) {
    }

    public void setContentStoragePath(String contentStoragePath) {
    }

    /**
     * @return true when a file or folder is at the path
     */
    public boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Deletes a file, or a folder with everything in it.
     * @return true when nothing is left at the path
     */
    public boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        // listFiles gives null for a plain file or a missing path, so only folders recurse.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // A child's own result is not checked; a child left behind makes the folder's
                // delete fail, which shows in the result.
                deleteFile(child.getPath());
            }
        }
        // A path that held nothing to begin with also counts as deleted.
        return file.delete() || !file.exists();
    }

    /**
     * Deletes in the background, then hands the result of {@link #deleteFile(String)} to the
     * callback.
     */
    public void deleteFile(final String path, final GuiCallback<Boolean> callback) {
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return deleteFile(path);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                callback.onSuccess(result);
            }
        };
        callback.taskCancel(task);
        task.execute();
    }

    /**
     * Unzips a downloaded tour in the background. The callback gets the number of entries done
     * and their total as it goes, then the destination folder, or the error.
     */
    public void unzipMansionAssets(final GuiCallback<String> callback, final String zipFilePath,
                                   final String destinationDir) {
        AsyncTask<Void, Long, Exception> task = new AsyncTask<Void, Long, Exception>() {
            @Override
            protected Exception doInBackground(Void... params) {
                try (ZipFile zipFile = new ZipFile(zipFilePath)) {
                    // Folder entries count too, so a zip of 2 folders and 8 files reports 1 of 10
                    // up to 10 of 10.
                    long total = zipFile.size();
                    long done = 0;
                    Enumeration<? extends ZipEntry> entries = zipFile.entries();
                    // Cancelling stops between entries. A cancelled AsyncTask skips onPostExecute,
                    // so the callback then hears neither success nor error.
                    while (entries.hasMoreElements() && !isCancelled()) {
                        ZipEntry entry = entries.nextElement();
                        File target = new File(destinationDir, entry.getName());
                        if (entry.isDirectory()) {
                            target.mkdirs();
                        } else {
                            // A file entry can come before its folder's entry, or without one.
                            target.getParentFile().mkdirs();
                            try (InputStream in = zipFile.getInputStream(entry);
                                 OutputStream out = new FileOutputStream(target)) {
                                copy(in, out);
                            }
                        }
                        publishProgress(++done, total);
                    }
                    return null;
                } catch (IOException e) {
                    FileLog.e(TAG, "Unable to unzip " + zipFilePath, e);
                    // The error is returned, not thrown, so it reaches the callback on the main
                    // thread.
                    return e;
                }
            }

            @Override
            protected void onProgressUpdate(Long... values) {
                callback.onProgress(values[0], values[1]);
            }

            @Override
            protected void onPostExecute(Exception error) {
                if (error == null) {
                    callback.onSuccess(destinationDir);
                } else {
                    callback.onError(error);
                }
            }
        };
        callback.taskCancel(task);
        task.execute();
    }

    /**
     * Copies what is left of the input to the output; neither is closed.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int count;
        // read gives -1 only at the end of the input.
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }
}
