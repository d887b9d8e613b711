package com.belritix.smartmansions.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belritix.smartmansions.R;

/**
 * Network checks for features that need a connection.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * @return true when the device has a connected network
     */
    public static boolean checkNetworkConnection(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Tells the user that the feature needs a network connection.
     */
    public static void showNetworkPopup(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.network_unavailable_message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
