/*
 * Keeps ChromecastManager's remotePlaying and localPlaying flags in step with status strings
 * received from the cast companion library. It also posts a RemoteStatusRunnable after the
 * overload that takes application metadata and a session ID.
 */
package com.telteno.mobile.sync.cast.chromecast;

import android.os.Handler;

import com.telteno.mobile.sync.util.AppLog;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.sample.castcompanionlibrary.cast.a.d;

/**
 * Cast device callback.
 *
 * Tracks the receiver status to know whether the receiver is playing remote content.
 */
final class RemoteStatusCallback extends d {
    @Override
    public final void a(ApplicationMetadata appMetadata, String sessionId,
                                     boolean wasLaunched) {
        super.a(appMetadata, sessionId, wasLaunched);

        // Continue on the handler of the current thread.
        Handler initHandler = new Handler();
        // A Handler built without a looper uses the current thread's looper, so the runnable runs
        // after this callback returns.
        initHandler.post(new RemoteStatusRunnable(this));
    }

    @Override
    public final void a(String status) {
        super.a(status);
        // Remote playback is recorded only while this device has not itself cast.
        if(status != null && status.startsWith("Now Casting")) {
            AppLog.debug(ChromecastManager.TAG, "remote player playing: " + status.split(":")[1].trim());
            if (!ChromecastManager.localPlaying) {
                ChromecastManager.remotePlaying = true;
            }
        } else if (status == null || status.equals("Ready To Cast")) {
            // An idle or null status clears both flags. Other statuses change nothing.
            ChromecastManager.remotePlaying = false;
            ChromecastManager.localPlaying = false;
        }
    }
}
