package com.belritix.smartmansions.service;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

/**
 * Keeps the CPU and the WiFi awake while a download runs, so that it goes on with the screen off.
 * Needs the WAKE_LOCK permission.
 */
public class WakeLockHelper {
    /**
     * Wake lock tags of the form "app:component" name the app in system reports.
     */
    private static final String TAG = "SmartMansions:" + WakeLockHelper.class.getSimpleName();

    private final PowerManager.WakeLock mWakeLock;
    private final WifiManager.WifiLock mWifiLock;

    public WakeLockHelper(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        // Not reference counted, so one release() undoes any number of acquire() calls.
        mWakeLock.setReferenceCounted(false);
        // WifiManager is taken from the application context, as one from another context can
        // outlive it.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // High-performance mode keeps the radio at full power rather than letting it save power.
        mWifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, TAG);
        mWifiLock.setReferenceCounted(false);
    }

    public void acquire() {
        // No timeout: both locks are held until release(), so every end of a download must call
        // it.
        mWakeLock.acquire();
        mWifiLock.acquire();
    }

    /**
     * Lets the locks go; calling it again, or without {@link #acquire()}, does nothing.
     */
    public void release() {
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        if (mWifiLock.isHeld()) {
            mWifiLock.release();
        }
    }
}
