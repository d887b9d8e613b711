/*
 * Immutable record of one user: the constructor sets all seven final fields once, and the getters
 * only return them. No value is checked, so nulls and any redeem count pass through unchanged.
 */
package com.zalnenor.android.database.user;

/**
 * The signed-in user of a tour password, as the login server described it.
 */
public class User {
    private final int mId;
    private final String mUserPassword;
    private final String mUserName;
    /**
     * Kept as given; this class never raises or lowers the count.
     */
    private final int mPasswordRedeemCount;
    private final String mUserPdfLink;
    /**
     * The tour distance is held as text, not as a number.
     */
    private final String mUserTourDistance;
    private final String mAppKey;

    public User(int id, String userPassword, String userName, int passwordRedeemCount,
                String userPdfLink, String userTourDistance, String appKey) {
        mId = id;
        mUserPassword = userPassword;
        mUserName = userName;
        mPasswordRedeemCount = passwordRedeemCount;
        mUserPdfLink = userPdfLink;
        mUserTourDistance = userTourDistance;
        mAppKey = appKey;
    }

    public int getId() {
        return mId;
    }

    public String getUserPassword() {
        return mUserPassword;
    }

    public String getUserName() {
        return mUserName;
    }

    public int getPasswordRedeemCount() {
        return mPasswordRedeemCount;
    }

    public String getUserPdfLink() {
        return mUserPdfLink;
    }

    public String getUserTourDistance() {
        return mUserTourDistance;
    }

    public String getAppKey() {
        return mAppKey;
    }
}
