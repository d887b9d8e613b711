package com.akexorcist.googledirection;

import com.akexorcist.googledirection.model.Direction;

/**
 * Stand-in for the Google Directions library's DirectionCallback (the library and the Directions
 * server cannot be had here): told the answer of a request, on the main thread.
 */
public interface DirectionCallback {

    /**
     * @param direction the answer; check {@link Direction#isOK()}
     * @param rawBody   the answer as JSON, which {@link com.google.gson.Gson} reads back into a
     *                  Direction
     */
    void onDirectionSuccess(Direction direction, String rawBody);

    void onDirectionFailure(Throwable t);
}
