/*
 * Logs cast connections. On disconnect it also drops everything pending on the manager's
 * resumeHandler, such as a waiting DelayedResumeTask, and resets both static playing flags.
 */
package com.telteno.mobile.sync.cast.chromecast;

import com.google.sample.castcompanionlibrary.a.b;

import com.telteno.mobile.sync.util.AppLog;

/**
 * Hears cast connections made and lost; a lost connection ends what was being cast.
 */
final class CastEventListener implements b.Listener {
    final ChromecastManager manager;

    CastEventListener(ChromecastManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onCastConnected() {
        AppLog.debug(ChromecastManager.TAG, "Cast device connected.");
    }

    @Override
    public final void onCastDisconnected() {
        AppLog.debug(ChromecastManager.TAG, "Cast device disconnected.");
        // Passing null removes every posted callback and message, not just those with one token.
        manager.resumeHandler.removeCallbacksAndMessages(null);
        ChromecastManager.localPlaying = false;
        ChromecastManager.remotePlaying = false;
    }
}
