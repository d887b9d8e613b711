package com.zalnenor.android.ui.navigation.presenter;

import com.belritix.smartmansions.data.TMansionRoom;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * Turn-by-turn directions for the map screen: asks for routes, keeps the last answer in the tour
 * folder and hands the view its steps.
 */
public interface MapPresentable {

    /**
     * @return true when an answer is kept from an earlier request
     */
    boolean isDirectionJsonPresent();

    /**
     * Shows the kept answer's route again.
     */
    void showDirectionFromJson();

    /**
     * Asks for the route from the current location along the whole tour.
     */
    void startCompleteDirectionMode(LatLng currentLocation);

    /**
     * Asks for the route from the current location along the tour to one stop.
     *
     * @param rooms the tour's stops, whose positions stand for the route when the tour has no
     *              waypoints
     */
    void startDirectionModeTillStop(ArrayList<TMansionRoom> rooms, LatLng currentLocation, LatLng stopLocation);

    /**
     * @param maneuver a step's maneuver, such as "turn-left"
     * @return the arrow drawable for it, or -1 when there is none
     */
    int getDirectionArrowResId(String maneuver);

    /**
     * Forgets the kept answer.
     */
    void deleteDirectionJsonFile();
}
