/*
 * Receives tour-tracking events: a stop or cross point reached by its list index, the next route
 * step, and each new location fix.
 */
package com.belritix.smartmansions.service;

import android.location.Location;

import com.akexorcist.googledirection.model.Step;

public interface GeofenceTrackerListener {
    void onGeofenceReached(int index);
    void onCrossPointReached(int index);
    void onStepStarted(Step ongoingStep);
    void onLocationChanged(Location location);
}
