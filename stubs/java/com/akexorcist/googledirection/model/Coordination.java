package com.akexorcist.googledirection.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

/**
 * Stand-in for the Google Directions library's Coordination (the library and the Directions
 * server cannot be had here): a point of a direction answer.
 */
public class Coordination {

    @SerializedName("lat")
    private double mLatitude;
    @SerializedName("lng")
    private double mLongitude;

    public Coordination(LatLng latLng) {
        mLatitude = latLng.latitude;
        mLongitude = latLng.longitude;
    }

    public LatLng getCoordination() {
        return new LatLng(mLatitude, mLongitude);
    }
}
