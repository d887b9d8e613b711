package com.belritix.smartmansions.utils;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logs to Logcat and, once {@link #open} has named a file, to that file too. When the file grows
 * past its size limit it is moved to "&lt;name&gt;.old" and a new one is started.
 */
public final class FileLog {
    private static final String TAG = FileLog.class.getSimpleName();
    private static final SimpleDateFormat TIME_FORMAT =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);

    private static File sFile;
    /**
     * Until open is called sFile is null, so only Logcat gets the log; Logcat gets every level
     * whatever this holds.
     */
    private static int sLevel = Log.VERBOSE;
    private static long sMaxBytes;

    private FileLog() {
    }

    /**
     * Starts writing the log to a file.
     * @param path the log file
     * @param level the lowest level written to the file, one of {@link Log}'s levels
     * @param maxBytes the size at which the file is rolled over
     * @param append true to keep what the file already holds
     */
    public static synchronized void open(String path, int level, int maxBytes, boolean append) {
        File file = new File(path);
        createDirectory(file.getParent());
        // Without append the old content is dropped; the next line starts a new file.
        if (!append && file.exists()) {
            file.delete();
        }
        sFile = file;
        sLevel = level;
        sMaxBytes = maxBytes;
    }

    /**
     * Makes the folder if it does not exist yet.
     */
    public static void createDirectory(String path) {
        if (path != null) {
            File directory = new File(path);
            if (!directory.isDirectory() && !directory.mkdirs()) {
                Log.e(TAG, "Unable to create " + path);
            }
        }
    }

    public static void v(String tag, String message) {
        log(Log.VERBOSE, tag, message, null);
    }

    public static void d(String tag, String message) {
        log(Log.DEBUG, tag, message, null);
    }

    public static void d(String tag, String message, Throwable throwable) {
        log(Log.DEBUG, tag, message, throwable);
    }

    public static void i(String tag, String message) {
        log(Log.INFO, tag, message, null);
    }

    public static void e(String tag, String message) {
        log(Log.ERROR, tag, message, null);
    }

    public static void e(String tag, String message, Throwable throwable) {
        log(Log.ERROR, tag, message, throwable);
    }

    private static void log(int level, String tag, String message, Throwable throwable) {
        // A null message is logged as "null".
        String text = throwable == null ? String.valueOf(message)
                : message + '\n' + Log.getStackTraceString(throwable);
        Log.println(level, tag, text);
        write(level, tag, text);
    }

    private static synchronized void write(int level, String tag, String text) {
        if (sFile == null || level < sLevel) {
            return;
        }
        // The size is checked before the line is written, so the file can pass the limit by one
        // line. With a limit of 1000, a file of 1001 bytes is moved to ".old", which replaces any
        // earlier one.
        if (sFile.length() > sMaxBytes) {
            File old = new File(sFile.getPath() + ".old");
            old.delete();
            sFile.renameTo(old);
        }
        // The file is opened for each line, in append mode.
        try (PrintWriter writer = new PrintWriter(new FileWriter(sFile, true))) {
            // Log's levels run from VERBOSE (2) to ASSERT (7), so DEBUG (3) gives index 1, 'D'; a
            // level outside that range throws.
            writer.println(TIME_FORMAT.format(new Date()) + " " + "VDIWEA".charAt(level - Log.VERBOSE)
                    + "/" + tag + ": " + text);
        } catch (IOException e) {
            Log.e(TAG, "Unable to write the log file " + sFile, e);
        }
    }
}
