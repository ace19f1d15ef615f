/*
 * Reports whether this process is visible to the user by asking the platform for its own process
 * importance.
 */
package com.telteno.mobile.sync.util;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Whether the app is the one the user sees.
 */
public final class AppState {

    private AppState() {
    }

    public static boolean isInForeground(Context context) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        // Lower importance values mean more visible, so both foreground and visible processes
        // count as being in front.
        return info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
    }
}
