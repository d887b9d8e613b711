package com.akexorcist.googledirection.util;

import android.content.Context;

import com.akexorcist.googledirection.model.Step;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Directions library's DirectionConverter (the library and the Directions
 * server cannot be had here): turns steps into lines to draw.
 */
public class DirectionConverter {

    private static final String TRAVEL_MODE_WALKING = "WALKING";

    private DirectionConverter() {
    }

    /**
     * @return one line per step: walking steps in the walking width and colour, the others in the
     * transit ones
     */
    public static ArrayList<PolylineOptions> createTransitPolyline(Context context, List<Step> stepList,
                                                                   int transitWidth, int transitColor,
                                                                   int walkingWidth, int walkingColor) {
        ArrayList<PolylineOptions> polylineOptionsList = new ArrayList<>();
        for (Step step : stepList) {
            boolean walking = TRAVEL_MODE_WALKING.equals(step.getTravelMode());
            polylineOptionsList.add(new PolylineOptions()
                    .addAll(step.getPolyline().getPointList())
                    .width(walking ? walkingWidth : transitWidth)
                    .color(walking ? walkingColor : transitColor));
        }
        return polylineOptionsList;
    }
}
