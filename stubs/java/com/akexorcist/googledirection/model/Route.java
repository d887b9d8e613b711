package com.akexorcist.googledirection.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Stand-in for the Google Directions library's Route (the library and the Directions server
 * cannot be had here): one way from the origin through the waypoints to the destination.
 */
public class Route {

    @SerializedName("legs")
    private List<Leg> mLegList;

    public Route(List<Leg> legList) {
        mLegList = legList;
    }

    public List<Leg> getLegList() {
        return mLegList;
    }
}
