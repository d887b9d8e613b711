package com.zalnenor.android.ui.navigation.view;

import com.akexorcist.googledirection.model.Step;

import java.util.List;

/**
 * The map screen as the direction presenter sees it.
 */
public interface MapViewable {

    /**
     * A direction request was sent.
     */
    void onDirectionRequestInitiated();

    /**
     * A direction request came back with a route; onDirectionSuccess follows.
     */
    void onDirectionRequestComplete();

    /**
     * No route could be had, or the cached one could not be read.
     */
    void onDirectionRequestFailed();

    /**
     * @param steps the route's steps in order, from a fresh answer or the cached one
     */
    void onDirectionSuccess(List<Step> steps);
}
