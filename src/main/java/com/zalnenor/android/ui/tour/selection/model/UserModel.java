/*
 * Thin pass-through to TourDatabase for the stored users: list, insert and delete them all. Its
 * only state is its own TourDatabase, created in the constructor, and it checks nothing itself.
 */
package com.zalnenor.android.ui.tour.selection.model;

import android.app.Application;

import com.zalnenor.android.database.TourDatabase;
import com.zalnenor.android.database.user.User;

import java.util.List;

/**
 * The stored user of a password login.
 */
public class UserModel {
    private final TourDatabase mDatabase;

    public UserModel(Application application) {
        mDatabase = new TourDatabase(application);
    }

    public List<User> getUsers() {
        return mDatabase.getUsers();
    }

    public void insert(User user) {
        mDatabase.insertUser(user);
    }

    public void deleteUsers() {
        mDatabase.deleteUsers();
    }
}
