package com.akexorcist.googledirection.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Directions library's RoutePolyline (the library and the Directions
 * server cannot be had here): the path of a step. The stand-in answer lists the points as they
 * are instead of the server's encoded polyline string.
 */
public class RoutePolyline {

    @SerializedName("points")
    private List<Coordination> mPoints;

    public RoutePolyline(List<Coordination> points) {
        mPoints = points;
    }

    public ArrayList<LatLng> getPointList() {
        ArrayList<LatLng> pointList = new ArrayList<>();
        for (Coordination point : mPoints) {
            pointList.add(point.getCoordination());
        }
        return pointList;
    }
}
