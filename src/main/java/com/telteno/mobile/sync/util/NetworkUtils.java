/*
 * Updates the shared network state from the application context, then reads whether it is online.
 */
package com.telteno.mobile.sync.util;

import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.offline.NetworkState;

public final class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * Whether a network connection is up.
     */
    public static boolean isReachable() {
        // The state is updated on each call, before it is read.
        NetworkState.update(SyncApplication.getAppContext());
        return NetworkState.isOnline();
    }
}
