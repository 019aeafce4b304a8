/*
 * Answers connectivity questions from the ConnectivityManager of AppStore.application, treating a
 * missing manager or no active network as offline.
 */
package com.brilavia.android.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brilavia.android.base.AppStore;

/**
 * The state of the device's active network.
 */
public class NetworkUtil {

    private static NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) AppStore.application.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null service yields null, which the callers read as no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public static boolean isWifi() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * "wifi", "mobile" or "none".
     */
    public static String getNetworkType() {
        // Any connected network that is not Wi-Fi is reported as "mobile", whatever its actual
        // type.
        if (!isNetworkAvailable()) {
            return "none";
        }
        return isWifi() ? "wifi" : "mobile";
    }
}
