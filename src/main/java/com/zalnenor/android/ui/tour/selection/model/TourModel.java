/*
 * Thin pass-through to TourDatabase for listing, inserting and clearing tours. Each instance
 * creates its own TourDatabase in the constructor and adds no caching or checks.
 */
package com.zalnenor.android.ui.tour.selection.model;

import android.app.Application;

import com.zalnenor.android.database.TourDatabase;
import com.zalnenor.android.database.tour.Tour;

import java.util.List;

/**
 * The stored tours of a password login.
 */
public class TourModel {
    private final TourDatabase mDatabase;

    public TourModel(Application application) {
        mDatabase = new TourDatabase(application);
    }

    public List<Tour> getTours() {
        return mDatabase.getTours();
    }

    public void insert(Tour tour) {
        mDatabase.insertTour(tour);
    }

    public void deleteAllTours() {
        mDatabase.deleteAllTours();
    }
}
