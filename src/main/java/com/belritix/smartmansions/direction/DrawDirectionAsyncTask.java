/*
 * Sends a driving-route request for an ordered list of points through the GoogleDirection library,
 * away from the calling thread. The constructor splits the list once into origin, intermediate
 * waypoints and destination. doInBackground then issues the request with the stored API key, and
 * the route goes to the supplied DirectionCallback.
 */
package com.belritix.smartmansions.direction;

import android.os.AsyncTask;

import com.belritix.smartmansions.utils.FileLog;
import com.akexorcist.googledirection.DirectionCallback;
import com.akexorcist.googledirection.GoogleDirection;
import com.akexorcist.googledirection.config.GoogleDirectionConfiguration;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class DrawDirectionAsyncTask extends AsyncTask {

    private static final String LOG_TAG = DrawDirectionAsyncTask.class.getSimpleName();

    private LatLng origin;
    private LatLng destination;
    private List<LatLng> directionalWayPoints;
    private DirectionCallback directionCallback;
    private String directionsApiKey;
    private boolean logsEnabled;

    public DrawDirectionAsyncTask(List<LatLng> list, DirectionCallback directionCallback, String apiKey, boolean logsEnabled) {
        // The first point is the origin, the last is the destination and the rest become
        // waypoints. With four points the end index is 3, so subList(1, 3) keeps the two middle
        // points. With one point the end index is 0, Math.min gives subList(0, 0), there are no
        // waypoints, and origin equals destination. An empty list fails at list.get(0).
        int waypointsEndIndex = list.size() - 1;
        origin = list.get(0);
        FileLog.d(LOG_TAG, "origin index - 0& destination index - " + waypointsEndIndex);
        destination = list.get(waypointsEndIndex);
        directionalWayPoints = new ArrayList<>();
        directionalWayPoints.addAll(list.subList(Math.min(1, waypointsEndIndex), waypointsEndIndex));
        this.directionCallback = directionCallback;
        directionsApiKey = apiKey;
        this.logsEnabled = logsEnabled;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        FileLog.d(LOG_TAG, "doInBackground executing with origin " + origin + " destination: " + destination + " wayPoint count" + directionalWayPoints.size());
        GoogleDirectionConfiguration.getInstance().setLogEnabled(true);
        // The route is delivered to directionCallback rather than returned, so this method always
        // returns null.
        GoogleDirection.withServerKey(directionsApiKey).
                from(origin).and(directionalWayPoints).to(destination).transportMode("driving").execute(directionCallback);
        return null;
    }

}
