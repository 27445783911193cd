/*
 * Answers whether the device has a connected active network. A missing service, a missing network
 * or any thrown exception counts as offline and never reaches the caller.
 */
package com.ixriza.ctk.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity check of the CTK library.
 */
public class NetworkUtil {

    /**
     * True when the active network is connected. A null context or a failing lookup counts as no
     * network.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null) {
                return false;
            }
            NetworkInfo info = manager.getActiveNetworkInfo();
            // With no active network this is null, which counts as offline; a network that exists
            // but is not yet connected also counts as offline.
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    private NetworkUtil() {
    }
}
