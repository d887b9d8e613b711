package com.akexorcist.googledirection.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Stand-in for the Google Directions library's Direction (the library and the Directions server
 * cannot be had here): a direction answer, its status and its routes. It is written and read as
 * JSON with Gson, the raw answer body.
 */
public class Direction {

    @SerializedName("status")
    private String mStatus;
    @SerializedName("routes")
    private List<Route> mRouteList;

    public Direction(String status, List<Route> routeList) {
        mStatus = status;
        mRouteList = routeList;
    }

    /**
     * @return "OK", or why there is no route, such as "REQUEST_DENIED"
     */
    public String getStatus() {
        return mStatus;
    }

    public boolean isOK() {
        return "OK".equals(mStatus);
    }

    public List<Route> getRouteList() {
        return mRouteList;
    }
}
