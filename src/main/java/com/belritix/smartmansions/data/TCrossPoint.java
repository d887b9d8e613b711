/*
 * Holds one cross point as six strings (coordinates, marker path and radius, and from and to set
 * names) so Android can pass it between components as a Parcelable. writeToParcel and the Parcel
 * constructor handle the fields in the same order, and CREATOR rebuilds instances through that
 * constructor.
 */
package com.belritix.smartmansions.data;

import android.os.Parcel;
import android.os.Parcelable;

public class TCrossPoint implements Parcelable {
	private String mLattitude = null;
	private String mLongitude = null;
	private String mMarkerPath = null;
	private String mMarkerRadius = null;
	private String mFromSet = null;
	private String mToSet = null;
	
	public TCrossPoint() {
		
	}
	
	public TCrossPoint(String lattitude, String longitude, String markerPath, String markerRadius, String fromSet, String toSet) {
		mLattitude = lattitude;
		mLongitude = longitude;
		mMarkerPath = markerPath;
		mMarkerRadius = markerRadius;
		mFromSet = fromSet;
		mToSet = toSet;
	}
	
	/**
	 * Must read in exactly the order writeToParcel writes: lattitude, longitude, marker path,
	 * marker radius, from set, to set. Swapping two calls silently swaps those fields. Null
	 * strings survive the round trip because readString returns null for what writeString(null)
	 * wrote.
	 */
	public TCrossPoint(Parcel in) {
		mLattitude = in.readString();
		mLongitude = in.readString();
		mMarkerPath = in.readString();
		mMarkerRadius = in.readString();
		mFromSet = in.readString();
		mToSet = in.readString();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mLattitude);
		dest.writeString(mLongitude);
		dest.writeString(mMarkerPath);
		dest.writeString(mMarkerRadius);
		dest.writeString(mFromSet);
		dest.writeString(mToSet);
	}

	@Override
	public int describeContents() {
		// Zero because only strings are written, with no file descriptors.
		return 0;
	}
	
	/**
	 * Android finds this static field by name when unparcelling. Both methods delegate to the
	 * Parcel constructor or allocate a typed array.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public TCrossPoint createFromParcel(Parcel in) {
			return new TCrossPoint(in);
		}
		@Override
		public TCrossPoint[] newArray(int size) {
			return new TCrossPoint[size]; 
		}
	};
	
	public String getLattitude() {
		return mLattitude;
	}
	
	public void setLattitude(String lattitude) {
		mLattitude = lattitude;
	}
	
	public String getLongitude() {
		return mLongitude;
	}
	
	public void setLongitude(String longitude) {
		mLongitude = longitude;
	}
	
	public String getMarkerPath() {
		return mMarkerPath;
	}
	
	public void setMarkerPath(String markerPath) {
		mMarkerPath = markerPath;
	}
	
	public String getMarkerRadius() {
		return mMarkerRadius;
	}
	
	public void setMarkerRadius(String markerRadius) {
		mMarkerRadius = markerRadius;
	}

	public void setFromSet(String fromSet) {
		mFromSet = fromSet;
	}
	
	public String getFromSet() {
		return mFromSet;
	}
	
	public void setToSet(String toSet) {
		mToSet = toSet;
	}
	
	public String getToSet() {
		return mToSet;
	}
	
	/**
	 * Builds multi-line text for logging, one field per line. Null fields print as "null".
	 */
	@Override
	public String toString() {
		return "Lattitude :" + mLattitude + "\n" +
			   "Longitude :" + mLongitude + "\n" +
			   "MarkerPath :" + mMarkerPath + "\n" +
			   "MarkerRadius :" + mMarkerRadius + "\n" +
			   "From Set :" + mFromSet + "\n" +
			   "To Set :" + mToSet + "\n";
	}
}
