package com.akexorcist.googledirection.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Stand-in for the Google Directions library's Leg (the library and the Directions server cannot
 * be had here): the part of a route between two consecutive requested points.
 */
public class Leg {

    @SerializedName("steps")
    private List<Step> mStepList;

    public Leg(List<Step> stepList) {
        mStepList = stepList;
    }

    public List<Step> getStepList() {
        return mStepList;
    }
}
