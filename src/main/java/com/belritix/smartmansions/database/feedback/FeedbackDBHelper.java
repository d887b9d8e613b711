package com.belritix.smartmansions.database.feedback;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.LinkedList;
import java.util.List;

/**
 * Stores feedback entries in the Feedback table.
 */
public class FeedbackDBHelper extends SQLiteOpenHelper {
    // Feedback database name
    private static final String database_NAME = "FeedbackDB.sqlite";
    // Feedback table name
    private static final String table_feedback = "Feedback";
    // Feedback database version
    private static final int database_VERSION = 1;
    // Feedback table columns names
    private static final String feedback_ID = "id";
    /**
     * Column names here must match both the CREATE statement and the index order used when reading
     * cursors (0 is id, 11 is timestamp).
     */
    private static final String FEEDBACK_QUESTIONS_1 = "question1";
    private static final String FEEDBACK_QUESTIONS_2 = "question2";
    private static final String FEEDBACK_QUESTIONS_3 = "question3";
    private static final String FEEDBACK_QUESTIONS_4 = "question4";
    private static final String FEEDBACK_QUESTIONS_5 = "question5";
    private static final String FEEDBACK_QUESTIONS_6 = "question6";
    private static final String FEEDBACK_QUESTIONS_7 = "question7";
    private static final String FEEDBACK_UPLOAD = "isUploaded";
    private static final String FEEDBACK_EMAIL = "emailId";
    private static final String FEEDBACK_APPVERSION = "appversion";
    private static final String FEEDBACK_TIMESTAMP = "timestamp";
    /**
     * Order matters: readFeedback reads cursor columns by position, so inserting or reordering entries
     * here shifts every getter index.
     */
    private static final String[] COLUMNS = {feedback_ID, FEEDBACK_QUESTIONS_1, FEEDBACK_QUESTIONS_2,
            FEEDBACK_QUESTIONS_3, FEEDBACK_QUESTIONS_4, FEEDBACK_QUESTIONS_5, FEEDBACK_QUESTIONS_6,
            FEEDBACK_QUESTIONS_7, FEEDBACK_UPLOAD, FEEDBACK_EMAIL, FEEDBACK_APPVERSION, FEEDBACK_TIMESTAMP};

    public FeedbackDBHelper(Context context) {
        //Create the database
        super(context, database_NAME, null, database_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // IF NOT EXISTS lets onUpgrade call onCreate again without failing when the Feedback table
        // is already present.
        String CREATE_Feedback_TABLE = "create table IF NOT EXISTS " + table_feedback + " (" +
                feedback_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                FEEDBACK_QUESTIONS_1 + " TEXT, " +
                FEEDBACK_QUESTIONS_2 + " TEXT, " +
                FEEDBACK_QUESTIONS_3 + " TEXT, " +
                FEEDBACK_QUESTIONS_4 + " TEXT, " +
                FEEDBACK_QUESTIONS_5 + " TEXT, " +
                FEEDBACK_QUESTIONS_6 + " TEXT, " +
                FEEDBACK_QUESTIONS_7 + " TEXT, " +
                FEEDBACK_UPLOAD + " TEXT, " +
                FEEDBACK_EMAIL + " TEXT, " +
                FEEDBACK_APPVERSION + " TEXT, " +
                FEEDBACK_TIMESTAMP + " TEXT" + ");";
        //create feedback table
        db.execSQL(CREATE_Feedback_TABLE);
    }

    /**
     * Only the books table is dropped, so existing Feedback rows and their schema survive the
     * upgrade; a column change would need its own statement.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        //Drop books table if existed
        db.execSQL("DROP TABLE IF EXISTS books");
        //create feedback table
        this.onCreate(db);
    }

    //CRUD operation

    //Insert operation
    public void insertFeedback(Feedback feedback) {

        // 1. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();

        // 2. create ContentValues to add key "column"/value
        ContentValues values = new ContentValues();
        // The id is left out so AUTOINCREMENT assigns it; null getters store SQL NULL.
        values.put(FEEDBACK_QUESTIONS_1, feedback.getQestion1());
        values.put(FEEDBACK_QUESTIONS_2, feedback.getQestion2());
        values.put(FEEDBACK_QUESTIONS_3, feedback.getQestion3());
        values.put(FEEDBACK_QUESTIONS_4, feedback.getQestion4());
        values.put(FEEDBACK_QUESTIONS_5, feedback.getQestion5());
        values.put(FEEDBACK_QUESTIONS_6, feedback.getQestion6());
        values.put(FEEDBACK_QUESTIONS_7, feedback.getQuestion7());
        values.put(FEEDBACK_UPLOAD, feedback.getIsUpload());
        values.put(FEEDBACK_EMAIL, feedback.getEmailId());
        values.put(FEEDBACK_APPVERSION, feedback.getAppVersion());
        values.put(FEEDBACK_TIMESTAMP, feedback.getTimestamp());
        // 3. insert
        db.insert(table_feedback, null, values);

        // 4. close
        db.close();
    }

    //Read feedback
    public Feedback readFeedback(int id) {
        // get reference to readable DB
        SQLiteDatabase db = this.getReadableDatabase();

        // 2. build query
        Cursor cursor =
                db.query(table_feedback,
                        COLUMNS,
                        " id = ?",
                        new String[]{String.valueOf(id)},
                        null,
                        null,
                        null,
                        null);

        // 3. if we got results get the first one
        Feedback feedback = null;

        // A query cursor is not null even with no match; moveToFirst then returns false and an
        // unknown id returns null.
        if (cursor != null) {
            if (!cursor.moveToFirst()) {
                cursor.close();
                return null;
            }
            feedback = new Feedback();
            // Column 0 is the integer id read as text and parsed back; a NULL id would make
            // parseInt throw.
            feedback.setId(Integer.parseInt(cursor.getString(0)));
            feedback.setQestion1(cursor.getString(1));
            feedback.setQestion2(cursor.getString(2));
            feedback.setQestion3(cursor.getString(3));
            feedback.setQestion4(cursor.getString(4));
            feedback.setQestion5(cursor.getString(5));
            feedback.setQestion6(cursor.getString(6));
            feedback.setQuestion7(cursor.getString(7));
            feedback.setIsUpload(cursor.getString(8));
            feedback.setEmailId(cursor.getString(9));
            feedback.setAppVersion(cursor.getString(10));
            feedback.setTimestamp(cursor.getString(11));
            cursor.close();
        }

        // 4. return feedback
        return feedback;
    }

    // Read all feedbacks that are not uploaded yet
    public List<Feedback> getAllFeedbacks() {
        List<Feedback> feedbacks = new LinkedList<Feedback>();
        // 1. build the query
        String query = "SELECT  * FROM " + table_feedback + " where isUploaded = 'NO'";
        // 2. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        // 3. go over each row, build feedback and add it to list
        Feedback feedback = null;
        // moveToFirst returns false on an empty result, leaving the list empty rather than null.
        if (cursor.moveToFirst()) {
            do {
                feedback = new Feedback();
                feedback.setId(Integer.parseInt(cursor.getString(0)));
                feedback.setQestion1(cursor.getString(1));
                feedback.setQestion2(cursor.getString(2));
                feedback.setQestion3(cursor.getString(3));
                feedback.setQestion4(cursor.getString(4));
                feedback.setQestion5(cursor.getString(5));
                feedback.setQestion6(cursor.getString(6));
                feedback.setQuestion7(cursor.getString(7));
                feedback.setIsUpload(cursor.getString(8));
                feedback.setEmailId(cursor.getString(9));
                feedback.setAppVersion(cursor.getString(10));
                feedback.setTimestamp(cursor.getString(11));
                // Add feedback to list
                feedbacks.add(feedback);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // The database is left open here, unlike the other methods.
        return feedbacks;
    }

    //Updating
    public int updateFeedback(Feedback feedback) {
        // 1. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();
        // 2. create ContentValues to add key "column"/value
        ContentValues values = new ContentValues();
        // Only the upload flag changes; other fields in the passed Feedback are ignored, matching
        // by id alone.
        values.put("isUploaded", "YES"); // mark as uploaded
        // 3. update
        int rowsUpdated = db.update(table_feedback,
                values, // column/value
                "id = ?", // selections
                new String[]{String.valueOf(feedback.getId())}); //selection args
        // 4. close
        db.close();

        // Number of rows changed: 0 when no row has that id, 1 otherwise since id is the primary
        // key.
        return rowsUpdated;
    }

    //Deleting
    public void deleteFeedback(Feedback feedback) {
        // 1. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();
        // 2. delete
        db.delete(table_feedback,
                "id = ?",
                new String[]{String.valueOf(feedback.getId())});
        // 3. close
        db.close();
    }
}
