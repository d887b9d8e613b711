package com.zalnenor.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalnenor.android.database.tour.Tour;
import com.zalnenor.android.database.user.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The local database of a password login: the user and the tours the login server gave.
 */
public class TourDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "tour_database.sqlite";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_USER = "user";
    private static final String TABLE_TOUR = "tour";

    public TourDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_USER + " (id INTEGER PRIMARY KEY, password TEXT,"
                + " user_name TEXT, password_redeem_count INTEGER, pdf_link TEXT, distance TEXT,"
                + " app_key TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_TOUR + " (id INTEGER PRIMARY KEY, tour_name TEXT,"
                + " tour_start_date TEXT, tour_link TEXT, app_start_page TEXT,"
                + " default_zoom_detail TEXT, expiry_date TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertUser(User user) {
        ContentValues values = new ContentValues();
        values.put("id", user.getId());
        values.put("password", user.getUserPassword());
        values.put("user_name", user.getUserName());
        values.put("password_redeem_count", user.getPasswordRedeemCount());
        values.put("pdf_link", user.getUserPdfLink());
        values.put("distance", user.getUserTourDistance());
        values.put("app_key", user.getAppKey());
        getWritableDatabase().insertWithOnConflict(TABLE_USER, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public List<User> getUsers() {
        List<User> users = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE_USER, null, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                users.add(new User(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                        cursor.getInt(3), cursor.getString(4), cursor.getString(5), cursor.getString(6)));
            }
        }
        return users;
    }

    public void deleteUsers() {
        getWritableDatabase().delete(TABLE_USER, null, null);
    }

    public void insertTour(Tour tour) {
        ContentValues values = new ContentValues();
        values.put("id", tour.getId());
        values.put("tour_name", tour.getTourName());
        values.put("tour_start_date", tour.getTourStartDate());
        values.put("tour_link", tour.getTourLink());
        values.put("app_start_page", tour.getAppStartPage());
        values.put("default_zoom_detail", tour.getDefaultZoomDetail());
        values.put("expiry_date", tour.getTourExpiryDate());
        getWritableDatabase().insertWithOnConflict(TABLE_TOUR, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public List<Tour> getTours() {
        List<Tour> tours = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE_TOUR, null, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                tours.add(new Tour(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6)));
            }
        }
        return tours;
    }

    public void deleteAllTours() {
        getWritableDatabase().delete(TABLE_TOUR, null, null);
    }
}
