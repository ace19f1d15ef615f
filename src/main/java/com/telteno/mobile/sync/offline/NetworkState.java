package com.telteno.mobile.sync.offline;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;

/**
 * Whether the device has a network connection, as last read by update(), and where the app keeps
 * its offline copies.
 */
public final class NetworkState {
    private static volatile boolean online = true;
    private static volatile String networkName = "";
    private static volatile File storageRoot;

    private NetworkState() {
    }

    /**
     * Reads the active network from the system.
     */
    public static void update(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        online = info != null && info.isConnected();
        networkName = info != null && info.getTypeName() != null ? info.getTypeName() : "";
    }

    public static void refresh(Context context) {
        update(context);
    }

    public static boolean isOffline() {
        return !online;
    }

    public static boolean isOnline() {
        return online;
    }

    /**
     * The kind of the active network (for example "WIFI" or "MOBILE"), or "" when offline.
     */
    public static String getNetworkName(Context context) {
        update(context);
        return networkName;
    }

    public static void setStorageRoot(File root) {
        storageRoot = root;
    }

    /**
     * Null until set.
     */
    public static File getStorageRoot() {
        return storageRoot;
    }
}
