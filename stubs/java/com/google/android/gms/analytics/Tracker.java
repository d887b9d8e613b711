package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for an analytics tracker: every hit it is sent is kept, with its tracker id, in
 * {@link #getSentHits()}.
 */
public final class Tracker {
    private static final List<Map<String, String>> SENT_HITS =
            Collections.synchronizedList(new ArrayList<>());

    private final String mTrackingId;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void send(Map<String, String> hit) {
        hit.put("tid", mTrackingId);
        SENT_HITS.add(hit);
    }

    /**
     * @return the hits every tracker was sent, oldest first
     */
    public static List<Map<String, String>> getSentHits() {
        return SENT_HITS;
    }
}
