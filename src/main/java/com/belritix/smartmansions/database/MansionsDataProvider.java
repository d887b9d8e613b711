package com.belritix.smartmansions.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import com.belritix.smartmansions.utils.FileLog;

import java.io.File;

/**
 * Reads the SQLite database that comes with a downloaded tour. A tour that is not downloaded
 * has no database file; its queries then return null.
 */
public class MansionsDataProvider {
    private static final String TAG = MansionsDataProvider.class.getSimpleName();

    private SQLiteDatabase mDatabase;

    /**
     * Opens the database read only.
     * @param context the application context
     * @param contentPath the tour's folder
     * @param databaseName the database file in that folder
     */
    public MansionsDataProvider(Context context, String contentPath, String databaseName) {
        // A null name is replaced before building the File, because the File constructor rejects a
        // null child; the name check below still skips opening it.
        File databaseFile = new File(contentPath, databaseName == null ? "" : databaseName);
        if (!TextUtils.isEmpty(databaseName) && databaseFile.isFile()) {
            try {
                // Opened read only, so queries cannot change the file that came with the download.
                mDatabase = SQLiteDatabase.openDatabase(databaseFile.getAbsolutePath(), null,
                        SQLiteDatabase.OPEN_READONLY);
            } catch (SQLiteException e) {
                // A file that fails to open leaves mDatabase null, so this provider then answers
                // like one for a tour without a database.
                FileLog.e(TAG, "Unable to open " + databaseFile + " : " + e.getMessage());
            }
        } else {
            FileLog.d(TAG, "No tour database at " + databaseFile);
        }
    }

    /**
     * Queries the table that the uri names.
     * @return the rows, or null when the tour has no database
     */
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        if (mDatabase == null) {
            return null;
        }
        return mDatabase.query(uri.getLastPathSegment(), projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    /**
     * Can be called more than once; afterwards query returns null.
     */
    public void closeDatabase() {
        if (mDatabase != null) {
            mDatabase.close();
            mDatabase = null;
        }
    }
}
