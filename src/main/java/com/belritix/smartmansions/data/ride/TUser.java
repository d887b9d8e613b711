/*
 * Represents a user's tour access as read from a JSON object: pass code, dates, group, hotel PDF
 * link, and an ordered map of TRide objects keyed by tour name. The JSON form stores the tours as
 * two parallel comma-separated strings, tour_name and tour_link. The JSON constructor splits these
 * and pairs them by index, and asJson rebuilds them in map order. The tour map is null when the
 * JSON has no tour names or after clearUser has emptied it, and the methods that read it check for
 * that.
 */
package com.belritix.smartmansions.data.ride;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides list of available tour for a user
 */
public class TUser implements RideUserConstants {

	private static String TAG = TUser.class.getSimpleName();

	private Map<String, TRide> mTourRideMap;
	private String mPassCode, mExpiryDate, mUserName, mTourDistance, mStartDate,
			mEndDate, mGroupName, mHotelPDFUrl;

	public TUser() {

	}

	public TUser(Map<String, TRide> tourMap, String password, String startDate,
			String endDate, String expiryDate, String groupName,
			String userHotelPDFUrl) {
		mTourRideMap = tourMap;
		mPassCode = password;
		mStartDate = startDate;
		mEndDate = endDate;
		mExpiryDate = expiryDate;
		mGroupName = groupName;
		mHotelPDFUrl = userHotelPDFUrl;
	}

	public TUser(JSONObject user) throws JSONException {

		// Any missing key yields an empty string instead of a JSONException.
		mPassCode = user.has("password") ? user
				.getString("password") : "";
		mUserName = user.has("user_name") ? user
				.getString("user_name") : "";
		mTourDistance = user.has("distance") ? user
				.getString("distance") : "";
		mExpiryDate = user.has("expiry_date") ? user
				.getString("expiry_date") : "";
		mStartDate = user.has("tour_start_date") ? user
				.getString("tour_start_date") : "";
		// Key names differ in case ("Tour_End_Date" and "Group_Name" against "tour_start_date"),
		// and asJson writes back the same spellings, so they must match the JSON exactly.
		mEndDate = user.has("Tour_End_Date") ? user
				.getString("Tour_End_Date") : "";
		mGroupName = user.has("Group_Name") ? user
				.getString("Group_Name") : "";
		mHotelPDFUrl = user.has("pdf_link") ? user
				.getString("pdf_link") : "";

		String tourName = user.has("tour_name") ? user
				.getString("tour_name") : "";
		String tourLink = user.has("tour_link") ? user
				.getString("tour_link") : "";
		// Names and links are paired by position, and a name with no link at its index is skipped.
		// For names "A,B,C" and links "x/a.zip,x/b.zip" only A and B are added; a repeated name
		// replaces the earlier ride.
		if (!TextUtils.isEmpty(tourName)) {
			mTourRideMap = new LinkedHashMap<String, TRide>();
			String[] tourNames = TextUtils.split(tourName, ",");
			String[] tourDownloadLinks = TextUtils.split(tourLink, ",");
			for (int index = 0; index < tourNames.length;) {
				if (index < tourDownloadLinks.length) {
					TRide tour = new TRide(tourNames[index],
							tourDownloadLinks[index]);
					mTourRideMap.put(tour.getName(), tour);
				}
				index++;
			}
		} else {
			mTourRideMap = null;
		}

	}

	/**
	 * Replaces any existing map. The list must not be null, and a later ride with the same name
	 * replaces an earlier one.
	 */
	public void setTourMap(List<TRide> tourList) {
		mTourRideMap = new LinkedHashMap<String, TRide>();
		for (TRide tour : tourList) {
			mTourRideMap.put(tour.getName(), tour);
		}
	}

	public Map<String, TRide> getTourMap() {
		return mTourRideMap;
	}

	/**
	 * Returns a new list, so changing it does not change the map; returns null when there is no
	 * map.
	 */
	public List<TRide> getTourList() {
		return mTourRideMap != null ? new ArrayList<TRide>(
				mTourRideMap.values()) : null;
	}

	public String getPasscode() {
		return mPassCode;
	}

	public String getPasscodeExpiryDate() {
		return mExpiryDate;
	}

	/**
	 * Get the Hotel's PDF Url
	 * 
	 * @return pdf url link
	 */
	public String getHotelPDFUrl() {
		return mHotelPDFUrl;
	}

	/**
	 * Get the Hotel's PDF File Path
	 * 
	 * @return The pdf file path
	 */
	public String getHotelPDFPath() {
		// Returns the PDF path of the first ride in map order that has a non-empty one, and
		// otherwise falls back to the PDF URL. Rides built by the two-argument TRide constructor
		// from a link with a non-empty file name carry such a path.
		if (mTourRideMap != null && !mTourRideMap.isEmpty()) {
			for (TRide tour : mTourRideMap.values()) {
				String path = tour.getHotelPdfPath();
				if (!TextUtils.isEmpty(path)) {
					return path;
				}
			}
		}

		return mHotelPDFUrl;
	}

	public String getUserName() {
		return mUserName;
	}

	public String getTourDistance() {
		return mTourDistance;
	}

	/**
	 * Use this method to find the tour in User's Object the tour name should
	 * have a valid string is passed which is compared with the already existing
	 * tour names in mTourRideMap
	 * 
	 * @param tourName
	 * @return
	 */
	public TRide findTourByName(String tourName) {
		TRide tour = null;
		if (mTourRideMap != null && !mTourRideMap.isEmpty()) {
			// Matches the exact map key, which is the ride's name when it was inserted; renaming a
			// ride later through setName does not move its key.
			if (mTourRideMap.containsKey(tourName)) {
				tour = mTourRideMap.get(tourName);
			}
		}
		return tour;
	}

	/**
	 * Use this method to convert the user object to json format
	 * 
	 * @return JSONObject
	 */
	public JSONObject asJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("password", mPassCode);
		json.put("user_name", mUserName);
		json.put("distance", mTourDistance);
		json.put("Group_Name", mGroupName);
		json.put("tour_start_date", mStartDate);
		json.put("Tour_End_Date", mEndDate);
		json.put("expiry_date", mExpiryDate);
		json.put("pdf_link", mHotelPDFUrl);

		StringBuilder tourNameBuilder = new StringBuilder();
		StringBuilder tourDownLoadLinkBuilder = new StringBuilder();
		// A null or empty map gives empty tour names and links.
		for (TRide tour : mTourRideMap != null ? mTourRideMap.values() : new ArrayList<TRide>()) {
			tourNameBuilder.append(tour.getName());
			tourNameBuilder.append(",");
			tourDownLoadLinkBuilder.append(tour.getDownloadPath());
			tourDownLoadLinkBuilder.append(",");
		}
		// Trims the trailing comma, so two rides give "A,B," and then "A,B". With no rides,
		// lastIndexOf returns -1, which Math.max turns into 0, giving an empty string.
		String tourName = tourNameBuilder.substring(0,
				Math.max(0, tourNameBuilder.lastIndexOf(",")));
		String tourLink = tourDownLoadLinkBuilder.substring(0,
				Math.max(0, tourDownLoadLinkBuilder
						.lastIndexOf(",")));
		json.put("tour_name", tourName);
		json.put("tour_link", tourLink);
		return json;
	}

	// Setters
	public void setPassCode(String passcode) {
		mPassCode = passcode;
	}

	public void setUserName(String mUserName) {
		this.mUserName = mUserName;
	}

	public void setTourDistance(String mTourDistance) {
		this.mTourDistance = mTourDistance;
	}

	public void setStartDate(String mStartDate) {
		this.mStartDate = mStartDate;
	}

	public void setEndDate(String mEndDate) {
		this.mEndDate = mEndDate;
	}

	public void setGroupName(String mGroupName) {
		this.mGroupName = mGroupName;
	}

	public void setExpiryDate(String mExpiryDate) {
		this.mExpiryDate = mExpiryDate;
	}

	public void setHotelPDFUrl(String mHotelPDFUrl) {
		this.mHotelPDFUrl = mHotelPDFUrl;
	}

	public void clearUser() {
		mPassCode = null;
		mStartDate = null;
		mEndDate = null;
		mExpiryDate = null;
		mGroupName = null;
		mHotelPDFUrl = null;
		// User name and distance are left as they are. The map is cleared and set to null only
		// when it holds rides, so an empty map stays in place.
		if (mTourRideMap != null && !mTourRideMap.isEmpty()) {
			mTourRideMap.clear();
			mTourRideMap = null;
		}
	}
}
