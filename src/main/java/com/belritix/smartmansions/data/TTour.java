/*
 * Describes one downloadable tour of a mansion, built from a JSON entry plus the owning mansion
 * id. The constructor reads optional keys with "" as the fallback, derives the local content
 * folder from the app's storage root and the tour name, and splits comma lists for passwords and
 * rate-and-review stops. Room and cross-point lists are attached later through setters, and
 * getKmlFilePath and getWayPointsFilePath build file paths inside the content folder. clear()
 * clears each room and drops the main references.
 */
package com.belritix.smartmansions.data;

import android.text.TextUtils;

import com.belritix.smartmansions.app.SmartMansion;
import com.belritix.smartmansions.data.json.MansionConstants;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TTour implements MansionConstants
{
	private ArrayList<TMansionRoom> mRoomList;
    private ArrayList<TCrossPoint>  mCrossPointList;
	private String mIntroduction;
	private String mLanguage;
	private String mName;


    private String mDatabaseName;
	private String mContentPath;

	private boolean isDownloading;

	/**
	 * Starting and reset value for mOngoingSetValue.
	 */
	public static final int DEFAULT_SET_VALUE = 1;
    private int mOngoingSetValue = DEFAULT_SET_VALUE;
	
	public int getOngoingSetValue() {
		return mOngoingSetValue;
	}


	public boolean isAutoDownloadNow() {
		return isAutoDownloadNow;
	}

	private boolean isAutoDownloadNow = false;

	private boolean isLicenceAvailable;
	
	private String mIcon;
	private String mDownloadPath;
	private String mTourType;

	/**
	 * Null when the JSON has no password; otherwise one entry per comma-separated value.
	 */
	private String[] mTourPassword;

    private String mMansionId;


	public boolean isDownloading() {
		return isDownloading;
	}

    public String getMansionId() {
        return mMansionId;
    }

    /**
     * TextUtils.equals accepts a null type and gives false for it.
     */
    public boolean isDemoTour() {
		return TextUtils.equals(mTourType, "demo");
	}

	public void setDownloading(boolean isDownloading) {
		this.isDownloading = isDownloading;
	}

    private String mLanguageDescription;
	private String mDisplayName;
	private String mLanguageIconName;
	private String mLanguageDisplayName;
	private String mLicenseFeesIcon;
	private String mTourSkuName;
	private String mKmlPath;
	private String mMainTourName;

	private String[] rateStopName;
	private boolean isGoogleMapsTour; 
	
	/**
	 * Leaves mTourType null, so isDemoTour is false and isLicenceAvailable is true; the password
	 * and rate-stop arrays also stay null.
	 */
	public TTour()
    {
        mRoomList         = null;
        mIntroduction     = null;
        mName             = null;
		mDisplayName	  = null;
        mLanguage         = null;
        mIcon             = null;
        mDownloadPath     = null;
        mContentPath      = null;
        mDatabaseName     = null;
		mKmlPath          = null;
		isDownloading     = false;
    }
	
	/**
	 * Each key is optional: when it is absent the field gets "" rather than null, so getters
	 * return empty text.
	 */
	public TTour(JSONObject json, String mansionId) throws JSONException
	{
		mName         = json.has("tourName") ? json.getString("tourName") : "" ;
		mDisplayName = json.has("tourDisplayName") ? json.getString("tourDisplayName"):"";
		mLanguage     = json.has("language") ? json.getString("language") : "" ;
		mLanguageDisplayName  = json.has("languageDisplayName") ? json.getString("languageDisplayName"):"";
		mLanguageDescription = json.has("languageDescription") ? json.getString("languageDescription"):"";
		mLanguageIconName = json.has("languageIcon") ? json.getString("languageIcon"):"";
		mIcon         = json.has("tourIcon") ? json.getString("tourIcon") : "";
		mTourType     = json.has("tourType") ? json.getString("tourType") : "";
		mDownloadPath = json.has("path") ? json.getString("path") : "" ;
        mDatabaseName = json.has("database") ? json.getString("database") : "" ;
        mTourSkuName  = json.has("tourSkuName") ? json.getString("tourSkuName") : "" ;
		mLicenseFeesIcon  = json.has("tourLicenceFeeImage") ? json.getString("tourLicenceFeeImage") : "" ;
		mKmlPath      = json.has("kmlName") ? json.getString("kmlName") : "";
		mMainTourName         = json.has("mainTourName") ? json.getString("mainTourName") : "";
        mMansionId    = mansionId;
		isDownloading = false;
		isAutoDownloadNow = false;
		mRoomList = null;
        mIntroduction = json.has("tourDescription") ? json.getString("tourDescription") : "";

		// Example: with storage root R and tourName "east" the path is R + "/east"; with no
		// tourName it ends in "/".
		mContentPath  = SmartMansion.getContentStoragePath() + "/" + mName ;
		
		String tourPassword  = json.has("tourPassword") ? json.getString("tourPassword") : "" ;
		
		// An empty or missing value leaves mTourPassword null. Example: "a,b" gives two entries
		// and "a" gives one; String.split drops trailing empty pieces, so "a,b," also gives two.
		if(!TextUtils.isEmpty(tourPassword)){
			if(tourPassword.contains(",")){
				mTourPassword = tourPassword.split(",");
			}else{
				mTourPassword = new String[1];
				mTourPassword[0] = tourPassword; 
			}
		}
		
		// Splits the same way as the password, filling rateStopName or leaving it null.
		String rateAndReviewStop  = json.has("RateAndReviewStop") ? json.getString("RateAndReviewStop") : "" ;
		if(!TextUtils.isEmpty(rateAndReviewStop)){
			if(rateAndReviewStop.contains(",")){
				rateStopName = rateAndReviewStop.split(",");
			}else{
				rateStopName = new String[1];
				rateStopName[0] = rateAndReviewStop; 
			}
		}
	}
	
	public ArrayList<TMansionRoom> getRoomList()
    {
        return mRoomList;
    }
	
	public void setRoomList(ArrayList<TMansionRoom> roomList)
    {
        mRoomList = roomList;
    }
	
	public String getIntroduction()
    {
        return mIntroduction;
    }
	
	public String getName()
	{
		return mName;
	}

    public String getDisplayName()
    {
		return mDisplayName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getLanguage()
	{
		return mLanguage;
	}

	public String getLanguageDisplayName()
	{
		return mLanguageDisplayName;
	}
	
	public String getLanguageDescription()
	{
		return mLanguageDescription;
	}

	public String getLanguageIconName()
	{
		return mLanguageIconName;
	}

	public void setLanguage(String language) {
		mLanguage = language;
	}

	public String getDownloadPath()
	{
		return mDownloadPath;
	}
	
	public String getContentPath()
	{
		return mContentPath;
	}

    public void setContentPath(String path)
    {
        mContentPath = path;
    }

    public String getDatabaseName()
    {
        return mDatabaseName;
    }

    public String getIcon()
    {
    	return mIcon;
    }

	public void setIcon(String iconUrl) {
		mIcon = iconUrl;
	}

	
	public boolean isGoogleMapEnabled()
    {
    	return isGoogleMapsTour;
    }

	public void setGoogleMapEnabled(boolean isGoogleMapsTour) {
		this.isGoogleMapsTour = isGoogleMapsTour;
	}

	public String getTourSkuName()
    {
    	return mTourSkuName;
    }

	public String getLicenseFeesIcon() {
		return mLicenseFeesIcon;
	}

	public void setLicenseAvailable(boolean isLicenceAvailable) {
		this.isLicenceAvailable = isLicenceAvailable;
	}

	/**
	 * Only paid tours depend on the stored flag; any other type, null included, reports a licence.
	 * Example: type "paid" with no setLicenseAvailable call gives false, while type "demo" gives
	 * true.
	 */
	public boolean isLicenceAvailable() {
		return TextUtils.equals(mTourType, "paid") ? isLicenceAvailable : true;
	}

	public String getTourType()
	{
		return  mTourType;
	}

	public void setCrossPointList(ArrayList<TCrossPoint> crossPointList) {
		mCrossPointList = crossPointList;
	}

	public ArrayList<TCrossPoint> getCrossPointList() {
		return mCrossPointList;
	}

	public void setOngoingSetValue(int setValue) {
		mOngoingSetValue = setValue;
	}

	public void resetOngoingSetValue() {
        mOngoingSetValue = DEFAULT_SET_VALUE;
	}

	public void setAutoDownloadNow(boolean autoDownloadNow) {
		this.isAutoDownloadNow = autoDownloadNow;
	}
	
	public String getMainTourName() {
		return  mMainTourName;
	}
	
	/**
	 * Null when no KML name is known; otherwise the name is joined to the content folder, so
	 * "map.kml" gives contentPath + "/map.kml".
	 */
	public String getKmlFilePath() {
		
		String kmlFilePath = null;
		
		if(!TextUtils.isEmpty(mKmlPath)) {
			
			kmlFilePath = mContentPath + "/" + mKmlPath;
		}
		
		return kmlFilePath;
	}
	
	/**
	 * Null when the content folder is unset or empty, as after clear(); otherwise points to
	 * waypoints.txt in that folder.
	 */
	public String getWayPointsFilePath() {
		
		String wayPointsFilePath = null;
		
		if(!TextUtils.isEmpty(mContentPath)) {
			
			wayPointsFilePath = mContentPath + "/waypoints.txt";
		}
		
		return wayPointsFilePath;
	}
	
	public String[] getTourPassword() {
		
		return mTourPassword;
	}
	
	public String[] getRateStopNames() {

		return rateStopName;
	}
	
	/**
	 * Writes only eight of the keys the JSON constructor reads; description, language texts and
	 * icon, SKU, licence image, main tour name, password and rate stops are left out. On Android,
	 * putting a null value removes the key, so fields that are still null are absent.
	 */
	JSONObject asJson() throws JSONException
	{
		JSONObject json = new JSONObject();

		json.put("tourName", mName);
		json.put("tourDisplayName", mDisplayName);
		json.put("language", mLanguage);
		json.put("tourIcon", mIcon);
		json.put("tourType", mTourType);
		json.put("path", mDownloadPath);
        json.put("database", mDatabaseName);
		json.put("kmlName", mKmlPath);


		return json;
	}
	
	/**
	 * Each room's clear() runs first, then the list is emptied and dropped; the cross-point list,
	 * password and rate arrays, icon, database name, mansion id and flags keep their values.
	 */
	public void clear() 
	{
		
		if (mRoomList != null) 
		{

			for(TMansionRoom room : mRoomList)
			{
				if(room != null)
					room.clear();
			}

			mRoomList.clear();
			mRoomList = null;
		}
		
		mIntroduction    = null;
		mName            = null;
		mDisplayName	 = null;
		mLanguage        = null;
		// With the type nulled, isLicenceAvailable returns true and isDemoTour returns false.
		mTourType		 = null;
		
		
		mDownloadPath    = null;
		mContentPath     = null;
		mKmlPath         = null;
	}
}
