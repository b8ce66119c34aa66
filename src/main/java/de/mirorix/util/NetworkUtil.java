/*
 * Reports connectivity from the active network that the ConnectivityManager returns through the
 * application context; both checks return false when there is no active network.
 */
package de.mirorix.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import de.mirorix.application.MyApplication;

/**
 *
 * Tells the state of the device's network connection.
 *
 */
public class NetworkUtil {

    public static boolean isConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        // Only a connected Wi-Fi network counts here, so a connected mobile network returns false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager manager = (ConnectivityManager) MyApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }

}
