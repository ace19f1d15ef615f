package com.telteno.mobile.sync.cast.chromecast;

/**
 * Runs after the receiver application has connected: takes over the receiver's status and lets
 * the host cast its current media.
 */
final class RemoteStatusRunnable implements Runnable {
    final RemoteStatusCallback callback;

    RemoteStatusRunnable(RemoteStatusCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        if (ChromecastManager.castCompanion != null) {
            callback.a(ChromecastManager.castCompanion.K());
        }
        if (ChromecastManager.castCallback != null) {
            ChromecastManager.castCallback.notifyCastSelected();
        }
    }
}
