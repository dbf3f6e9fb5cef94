/*
 * Reports whether the phone has a connected network, read through the ConnectivityManager of
 * Settings.activity.
 */
package com.renveza.renveza.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
    /**
     * 0 when the phone has no connection, else 1.
     */
    public static int getConnectivityStatus() {
        ConnectivityManager cm = (ConnectivityManager) Settings.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network (null) and a network that is not yet connected both count as offline
        // and give 0.
        return info == null || !info.isConnected() ? 0 : 1;
    }
}
