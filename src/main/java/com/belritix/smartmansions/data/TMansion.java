/*
 * Models one mansion with its identity, display text, licence data and tours; it is built either
 * from a JSON object or from given values and written back out with asJson. The JSON constructor
 * turns each element of the tours array into a TTour, gives it a content path under the app's
 * content storage path, and stores it in an insertion-ordered map keyed by tour name. All tour
 * queries walk that map in array order, which the language lists depend on. The licence purchased
 * flag lives only in memory: it starts false, is set by callers, and is never read from or written
 * to JSON.
 */
package com.belritix.smartmansions.data;

import android.text.TextUtils;

import com.belritix.smartmansions.app.SmartMansion;
import com.belritix.smartmansions.data.json.MansionConstants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TMansion implements MansionConstants {
	private static String LOG_TAG = TMansion.class.getSimpleName();
	/**
	 * Null when the JSON had no tours key, and empty when the tours array was empty. The queries
	 * below treat both cases as having no tours.
	 */
	private Map<String, TTour> mTourMap = null;
	
	private String mImageId;
	private String mIntroduction;
	private String mName;
	private String mMansionId;
	private String mLicenseRequired;
	private boolean mLicenseStatus;
	private String mLicenseFeesIconId;
	private String mMansionSkuName;
	
	public TMansion() {
	}
	
	public TMansion(String mansionId, Map<String, TTour> tourMap, String mansionImageId, String introduction, String mansionName) {
		mTourMap = tourMap;
		mImageId = mansionImageId;
		mIntroduction = introduction;
		mName = mansionName;
		mMansionId = mansionId;
	}
	
	/**
	 * Absent string fields become empty strings, not null, so the matching getters return "" for
	 * them.
	 */
	public TMansion(JSONObject mansionJsonObject) throws JSONException {
		mMansionId = (mansionJsonObject.has("mansionId"))? mansionJsonObject.getString("mansionId") : "";
		mImageId = (mansionJsonObject.has("mansionImage"))? mansionJsonObject.getString("mansionImage") : "";
		mName = (mansionJsonObject.has("mansionName"))? mansionJsonObject.getString("mansionName") : "";
		mIntroduction = (mansionJsonObject.has("mansionIntroduction"))? mansionJsonObject.getString("mansionIntroduction") : "";

		mLicenseRequired = (mansionJsonObject.has("mansionLicence"))? mansionJsonObject.getString("mansionLicence") : "";
		mLicenseStatus = false;
		mLicenseFeesIconId = (mansionJsonObject.has("mansionLicenceFeeImage"))? mansionJsonObject.getString("mansionLicenceFeeImage") : "";
		mMansionSkuName = (mansionJsonObject.has("mansionSkuName"))? mansionJsonObject.getString("mansionSkuName") : "";
		
		if(mansionJsonObject.has("tours")) {
			mTourMap = new LinkedHashMap<String, TTour>();

			JSONArray tourJsonArray = mansionJsonObject.getJSONArray("tours");
			for (int i = 0; i < tourJsonArray.length(); i++) {
				JSONObject tourJsonObject = tourJsonArray.getJSONObject(i);
				TTour tour = new TTour(tourJsonObject, mMansionId);
				
				// Uses the mansion id parsed above, so the id must be read before the tours. For
				// mansion id m1 and tour name Garden, the path is the content storage path
				// followed by /m1/Garden.
				String contentPath = SmartMansion.getContentStoragePath() + "/" + mMansionId + "/" + tour.getName();
				tour.setContentPath(contentPath);
				// Two tours with the same name leave only the later one, placed where that name
				// first appeared in the order.
				mTourMap.put(tour.getName(), tour);
			}
		} else {
			mTourMap = null;	
		}
	}

	public Map<String, TTour> getTourMap() {
		return mTourMap;
	}

	public String getImageId() {
		return mImageId;
	}

	public String getIntroduction() {
		return mIntroduction;
	}

	public String getName() {
		return mName;
	}

	public void setName(String mansionName) {
		mName = mansionName;
	}
	
	public String getMansionId() {
		return mMansionId;
	}

	public void setMansionId(String mansionId) {
		mMansionId = mansionId;
	}
	
	/**
	 * Only the string Yes, in any letter case, counts. An absent field ("") or No gives false.
	 */
	public boolean isLicenseRequired() {
		return "Yes".equalsIgnoreCase(mLicenseRequired);
	}
	
	public void setLicensePurchasedStatus(boolean licenseStatus) {
		mLicenseStatus = licenseStatus;
	}
	
	public boolean isLicenseAlreadyPurchased() {
		return mLicenseStatus;
	}
	
	public String getLicenseFeesIconId() {
		return mLicenseFeesIconId;
	}
	
	public String getMansionSkuName() {
		return mMansionSkuName;
	}

	/**
	 * Returns the same result as getTourByName: the tour, or null when the name is unknown or
	 * there are no tours.
	 */
	public TTour findTourByName(String tourName) {
		if(mTourMap != null && !mTourMap.isEmpty() && mTourMap.containsKey(tourName)) {
			return mTourMap.get(tourName);
		}
		return null;
	}
	
	/**
	 * Returns the first tour in map order whose type is demo, ignoring case, or null if there is
	 * none.
	 */
	public TTour getDemoTour() {
		TTour demoTour = null;
		if(mTourMap != null && !mTourMap.isEmpty()) {
			for (TTour tour : mTourMap.values()) {
				if("demo".equalsIgnoreCase(tour.getTourType())) {
					demoTour = tour;
					break;
				}
			}
		}
		return demoTour;
	}
	
	/**
	 * Writes the same keys the JSON constructor reads, so the output can be parsed back into a
	 * mansion, except that the licence purchased flag comes back false.
	 */
	public JSONObject asJson() throws JSONException {
		JSONObject mansionJson = new JSONObject();
		
		mansionJson.put("mansionId", mMansionId);
		mansionJson.put("mansionImage", mImageId);
		mansionJson.put("mansionName", mName);
		mansionJson.put("mansionIntroduction", mIntroduction);
		
		mansionJson.put("mansionLicence", mLicenseRequired);
		mansionJson.put("mansionLicenceFeeImage", mLicenseFeesIconId);
		mansionJson.put("mansionSkuName", mMansionSkuName);
		
		JSONArray toursJson = new JSONArray();
		// A mansion with no "tours" array or a null map gives an empty "tours" array.
		Collection<TTour> tourList = mTourMap != null ? mTourMap.values() : new ArrayList<TTour>();
		for (TTour tour : tourList) {
			toursJson.put(tour.asJson());
		}
		mansionJson.put("tours", toursJson);
		
		return mansionJson;
	}
	
	/**
	 * Returns a fresh list the caller may change without touching the map. It is null, not empty,
	 * when there are no tours, unlike the language methods below.
	 */
	public List<TTour> getTourList() {
		if(mTourMap != null && !mTourMap.isEmpty()) {
			List<TTour> tourList = new ArrayList<TTour>(mTourMap.size());
			tourList.addAll(mTourMap.values());
			return tourList;
		} else {
			return null;	
		}	
	}

	/**
	 * Collapses only neighbouring tours that share a language. For languages en, en, fr, en it
	 * returns the first tour, the fr tour and the last en tour. Tours with an empty or null
	 * language are skipped and do not reset the comparison.
	 */
	public List<TTour> getTourLanguageList() {
		List<TTour> languageList = new ArrayList<TTour>();
		if(mTourMap != null && !mTourMap.isEmpty()) {
			String prevLanguage = "";
			for (TTour tour : mTourMap.values()) {
				if(!TextUtils.isEmpty(tour.getLanguage()) && !TextUtils.equals(tour.getLanguage(), prevLanguage)) {
					prevLanguage = tour.getLanguage();
					languageList.add(tour);
				}
			}
		}
		return languageList;
	}

	public List<TTour> findToursByLanguage(String language) {
		List<TTour> languageList = new ArrayList<TTour>();
		if(mTourMap != null && !mTourMap.isEmpty()) {
			for (TTour tour : mTourMap.values()) {
				// TextUtils.equals is null-safe, so a null language matches tours whose language
				// is also null.
				if(TextUtils.equals(language, tour.getLanguage())) {
					languageList.add(tour);
				}
			}
		}
		return languageList;
	}

	/**
	 * Applies the same neighbour-only rule as getTourLanguageList but returns the language strings
	 * instead of the tours.
	 */
	public List<String> getTourLanguagesList() {
		List<String> languageList = new ArrayList<String>();
		if(mTourMap != null && !mTourMap.isEmpty()) {
			String prevLang = "";
			for (TTour tour : mTourMap.values()) {
				if(!TextUtils.isEmpty(tour.getLanguage()) && !TextUtils.equals(tour.getLanguage(), prevLang)) {
					prevLang = tour.getLanguage();
					languageList.add(prevLang);
				}
			}
		}
		return languageList;
	}

	/**
	 * Applies the same neighbour-only rule to display names. Its count can differ from
	 * getTourLanguagesList when neighbouring tours share a display name but not a language.
	 */
	public List<String> getTourLanguageDisplayNameList() {
		List<String> languageList = new ArrayList<String>();
		if(mTourMap != null && !mTourMap.isEmpty()) {
			String prevLang = "";
			for (TTour tour : mTourMap.values()) {
				if(!TextUtils.isEmpty(tour.getLanguageDisplayName()) && !TextUtils.equals(tour.getLanguageDisplayName(), prevLang)) {
					prevLang = tour.getLanguageDisplayName();
					languageList.add(prevLang);
				}
			}
		}
		return languageList;
	}
	
	/**
	 * Returns null for an unknown name as well as when there are no tours.
	 */
	public TTour getTourByName(String tourName) {
		if(mTourMap != null && !mTourMap.isEmpty()) {
			return mTourMap.get(tourName);
		} else {
			return null;	
		}	
	}
}
