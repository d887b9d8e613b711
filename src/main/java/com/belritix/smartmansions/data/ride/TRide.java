/*
 * Holds one tour's name and download link and derives, from the link's file name, where its
 * content lives under the app's content storage. The derived values are the content folder, the
 * SQLite database name, and the KML, hotel PDF and waypoints file paths. The two-argument
 * constructor performs this full derivation; the three-argument one also takes a room list and
 * derives only the database and KML names. Setters let callers override these values afterwards,
 * and clear drops the rooms and the name, link and content path.
 */
package com.belritix.smartmansions.data.ride;

import android.text.TextUtils;
import android.util.Log;

import com.belritix.smartmansions.app.SmartMansion;
import com.belritix.smartmansions.data.TCrossPoint;
import com.belritix.smartmansions.data.TMansionRoom;
import com.belritix.smartmansions.data.TTour;

import java.util.ArrayList;

/**
 * A single tour with its download link and local content paths
 */
public class TRide implements RideUserConstants {

	private ArrayList<TMansionRoom> mRoomList;
	private String mName, mDownloadPath, mContentZipName, mContentPath,
			mDatabaseName, mKmlPath,mWayPointsFilePath;
	/**
	 * Starts at TTour.DEFAULT_SET_VALUE and returns to it through resetOngoingSetValue.
	 */
	private int mOngoingSetValue = TTour.DEFAULT_SET_VALUE;
	private String mExpiryDate;
	private boolean isGoogleMapsTour, isDownloading;
    private ArrayList<TCrossPoint> crossPointList;
    private String mHotelPdfPath;

	public TRide() {
		mRoomList = null;
		mName = null;
		mDownloadPath = null;
		mContentZipName = null;
		mContentPath = null;
		mDatabaseName = null;
		mKmlPath = null;
		mWayPointsFilePath=null;
        mHotelPdfPath = null;
	}

	public TRide(String name, String downloadPath) {
		mName = name;
		mDownloadPath = downloadPath;
		// The zip name is the last path segment without its extension, so "a/b/tour1.zip" gives
		// "tour1"; a last segment with no extension is taken whole.
		mContentZipName = (mDownloadPath != null) ? mDownloadPath.substring(
				mDownloadPath.lastIndexOf("/") + 1,
				mDownloadPath.lastIndexOf(".") > mDownloadPath.lastIndexOf("/")
						? mDownloadPath.lastIndexOf(".") : mDownloadPath.length()) : "";
		// The zip name is empty when the link is null or ends with a slash, as in "a/b/". In that
		// case the content path is the storage path plus a trailing slash, the database and KML
		// names are empty, and the PDF and waypoints paths stay null.
		if (!TextUtils.isEmpty(mContentZipName)) {
			mContentPath = SmartMansion.getContentStoragePath() + "/"
					+ mContentZipName;
			// For "a/b/tour1.zip" this gives database "tour1.sqlite", KML
			// "<storage>/tour1/tour1.kml", PDF "<storage>/tour1/tour1.pdf" and waypoints
			// "<storage>/tour1/waypoints.txt".
			mDatabaseName = mContentZipName.concat(".sqlite");
			mKmlPath = new String().concat(mContentPath).concat("/").
                    concat(mContentZipName).concat(".kml");
            mHotelPdfPath = mContentPath.concat("/")
                    .concat(mContentZipName).concat(".pdf");
			mWayPointsFilePath=new String().concat(mContentPath)
                    .concat("/").concat("waypoints.txt");
            Log.d("DEBUG", "WayPoints File Path is :"+ mWayPointsFilePath);
		} else {
			mContentPath = SmartMansion.getContentStoragePath() + "/"
					+ mContentZipName;
			mDatabaseName = "";
			mKmlPath = "";
		}
		mRoomList = null;
	}

	public TRide(ArrayList<TMansionRoom> roomList, String name,
			String downloadPath) {
		mRoomList = roomList;
		mName = name;
		mDownloadPath = downloadPath;
		// Unlike the two-argument constructor, the substring starts at the slash itself, so
		// "a/b/tour1.zip" gives "/tour1" and the names become "/tour1.sqlite" and "/tour1.kml".
		// mContentZipName is not set here.
		String subName = "";
		if (mDownloadPath != null) {
			subName = mDownloadPath.substring(mDownloadPath.lastIndexOf("/"),
					mDownloadPath.lastIndexOf(".") > mDownloadPath.lastIndexOf("/")
							? mDownloadPath.lastIndexOf(".") : mDownloadPath.length());
		} else {
			subName = "";
		}
		if (!TextUtils.isEmpty(subName)) {
			mDatabaseName = subName.concat(".sqlite");
			mKmlPath = subName.concat(".kml");
		} else {
			mDatabaseName = "";
			mKmlPath = "";
		}
		// Here the content folder comes from the tour name, not from the link.
		mContentPath = SmartMansion.getContentStoragePath() + "/" + mName;
	}

	public ArrayList<TMansionRoom> getRoomList() {
		return mRoomList;
	}

    public String getHotelPdfPath() {
        return mHotelPdfPath;
    }

    public void setRoomList(ArrayList<TMansionRoom> roomList) {
		mRoomList = roomList;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getDownloadPath() {
		return mDownloadPath;
	}

	public void setDownloadPath(String downloadPath) {
		mDownloadPath = downloadPath;
	}

	public String getContentPath() {
		return mContentPath;
	}

	public String getContentZipName() {
		return mContentZipName;
	}

	public void setContentZipName(String mContentZipName) {
		this.mContentZipName = mContentZipName;
	}

	public void setContentPath(String contentPath) {
		mContentPath = contentPath;
	}

	public String getDatabaseName() {
		return mDatabaseName;
	}

	public void setDatabaseName(String databaseName) {
		mDatabaseName = databaseName;
	}

	public int getOngoingSetValue() {
		return mOngoingSetValue;
	}

	public void setOngoingSetValue(int ongoingSetValue) {
		mOngoingSetValue = ongoingSetValue;
	}

	public void resetOngoingSetValue() {
		mOngoingSetValue = TTour.DEFAULT_SET_VALUE;
	}

	public String getKmlPath() {
		return mKmlPath;
	}

	public String getWayPointsFilePath() {
		return mWayPointsFilePath;
	}

	public void setKmlPath(String kmlPath) {
		mKmlPath = kmlPath;
	}

	public boolean isGoogleMapEnabled() {
		return isGoogleMapsTour;
	}

	public void setGoogleMapEnabled(boolean isGoogleMapEnabled) {
		isGoogleMapsTour = isGoogleMapEnabled;
	}

	public boolean isDownloading() {
		return isDownloading;
	}

	public void setDownloading(boolean isDownloading) {
		this.isDownloading = isDownloading;
	}

	public void setExpiryDate(String mExpiryDate) {
		this.mExpiryDate = mExpiryDate;
	}

	public String getExpiryDate() {
		return mExpiryDate;
	}

    public void setCrossPointList(ArrayList<TCrossPoint> crossPointList) {
        this.crossPointList = crossPointList;
    }

    public ArrayList<TCrossPoint> getCrossPointList() {
        return crossPointList;
    }

	/**
	 * Clears each room before emptying the list; the database, KML, PDF and waypoints values are
	 * left as they are.
	 */
	public void clear() {
		if (mRoomList != null) {
			for (TMansionRoom room : mRoomList) {
				if (room != null)
					room.clear();
			}
			mRoomList.clear();
			mRoomList = null;
		}
		mName = null;
		mDownloadPath = null;
		mContentPath = null;
	}

}
