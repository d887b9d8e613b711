package com.belritix.smartmansions.musicplayer;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the app's players by key, so that audio started on one screen goes on after the screen is
 * left and is found again when it comes back. It also keeps the list index of the substop whose
 * audio plays, -1 for none.
 */
public class AudioManager {

    private final Map<String, MusicService> mServices = new HashMap<>();
    /**
     * Stays as set until changed; onDestroy does not reset it.
     */
    private int mSubstopIndex = -1;

    /**
     * @return the player kept under the key, or null
     */
    public MusicService getService(String key) {
        return mServices.get(key);
    }

    /**
     * Keeps the player under the key, in place of any kept before.
     */
    public void addService(String key, MusicService service) {
        // A player replaced here is neither stopped nor released by the manager.
        mServices.put(key, service);
    }

    public int getSubstopIndex() {
        return mSubstopIndex;
    }

    public void setSubstopIndex(int substopIndex) {
        mSubstopIndex = substopIndex;
    }

    /**
     * Stops and releases every player kept; the manager is not used afterwards.
     */
    public void onDestroy() {
        for (MusicService service : mServices.values()) {
            // Stopping first lets listeners hear Stopped; destroy() alone sets the state without
            // telling them and then drops them.
            service.processStopRequest();
            service.destroy();
        }
    }
}
