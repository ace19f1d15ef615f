package com.telteno.mobile.sync.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telteno.mobile.sync.SyncApplication;

public final class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * Whether a network connection is up.
     */
    public static boolean isReachable() {
        ConnectivityManager manager = (ConnectivityManager) SyncApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
