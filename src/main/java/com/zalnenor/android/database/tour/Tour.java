/*
 * Immutable record of one tour: the constructor sets all seven final fields once, and the getters
 * only return them, so changing a tour means building a new object. The dates, the link, the start
 * page and the zoom detail are kept as strings exactly as passed, with no parsing or checking, and
 * null is accepted for any of them.
 */
package com.zalnenor.android.database.tour;

/**
 * One tour the signed-in user may take, with its download link and expiry date.
 */
public class Tour {
    private final int mId;
    private final String mTourName;
    private final String mTourStartDate;
    private final String mTourLink;
    private final String mAppStartPage;
    private final String mDefaultZoomDetail;
    private final String mTourExpiryDate;

    public Tour(int id, String tourName, String tourStartDate, String tourLink, String appStartPage,
                String defaultZoomDetail, String tourExpiryDate) {
        mId = id;
        mTourName = tourName;
        mTourStartDate = tourStartDate;
        mTourLink = tourLink;
        mAppStartPage = appStartPage;
        mDefaultZoomDetail = defaultZoomDetail;
        mTourExpiryDate = tourExpiryDate;
    }

    public int getId() {
        return mId;
    }

    public String getTourName() {
        return mTourName;
    }

    public String getTourStartDate() {
        return mTourStartDate;
    }

    public String getTourLink() {
        return mTourLink;
    }

    public String getAppStartPage() {
        return mAppStartPage;
    }

    public String getDefaultZoomDetail() {
        return mDefaultZoomDetail;
    }

    public String getTourExpiryDate() {
        return mTourExpiryDate;
    }

    @Override
    public String toString() {
        // Puts every field on one line for logging; a null field appears as the word null.
        return "Tour{id=" + mId + ", name=" + mTourName + ", start=" + mTourStartDate
                + ", link=" + mTourLink + ", startPage=" + mAppStartPage
                + ", zoom=" + mDefaultZoomDetail + ", expiry=" + mTourExpiryDate + "}";
    }
}
