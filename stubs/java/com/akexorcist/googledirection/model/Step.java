package com.akexorcist.googledirection.model;

import com.google.gson.annotations.SerializedName;

/**
 * Stand-in for the Google Directions library's Step (the library and the Directions server cannot
 * be had here): one instruction of a route, with where it starts, its path, the maneuver that
 * begins it (none for the first step, as on the server) and its travel mode.
 */
public class Step {

    /**
     * Unlike the library's Step, this one has no distance, duration, end location or transit
     * details.
     */
    @SerializedName("start_location")
    private Coordination mStartLocation;
    @SerializedName("html_instructions")
    private String mHtmlInstruction;
    @SerializedName("maneuver")
    private String mManeuver;
    @SerializedName("polyline")
    private RoutePolyline mPolyline;
    @SerializedName("travel_mode")
    private String mTravelMode;

    public Step(Coordination startLocation, String htmlInstruction, String maneuver,
                RoutePolyline polyline, String travelMode) {
        mStartLocation = startLocation;
        mHtmlInstruction = htmlInstruction;
        mManeuver = maneuver;
        mPolyline = polyline;
        mTravelMode = travelMode;
    }

    public Coordination getStartLocation() {
        return mStartLocation;
    }

    public String getHtmlInstruction() {
        return mHtmlInstruction;
    }

    /**
     * @return the server's maneuver name, such as "turn-left" or "straight", or null
     */
    public String getManeuver() {
        return mManeuver;
    }

    public RoutePolyline getPolyline() {
        return mPolyline;
    }

    /**
     * @return "DRIVING", "WALKING", "BICYCLING" or "TRANSIT"
     */
    public String getTravelMode() {
        return mTravelMode;
    }
}
