/*
 * Runs one scheduled cast on the manager's delay handler. It first tries to resume the same media
 * already on the receiver. If that fails, it updates the remote-playback flags from the receiver's
 * status and cancels any earlier loads. It then starts a MediaLoader whose AuthTokenCallbackImpl
 * completes the cast.
 */
package com.telteno.mobile.sync.cast.chromecast;

import android.support.v4.app.FragmentActivity;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.util.AppLog;

import junit.framework.Assert;

/**
 * The actual task that will be run when we get around to cast something to the Chromecast.
 */
final class DelayedCastTask implements Runnable {

    /** The manager that will run the task. */
    final ChromecastManager manager;

    /** The activity casting was requested from. */
    final FragmentActivity activity;

    /** The media content object to cast. */
    final ContentMedia media;

    DelayedCastTask(ChromecastManager manager, FragmentActivity activity, ContentMedia media) {
        this.manager = manager;
        this.activity = activity;
        this.media = media;
    }
    @Override
    public final void run() {
        // tryResumeCast returns true only when the receiver's key and version match this media,
        // and then nothing more is done.
        if (!ChromecastManager.tryResumeCast(activity, media)) {

            ChromecastManager.castCompanion.a(activity);

            // The assertion stops the task when the companion reports no connection.
            Assert.assertTrue("Trying to cast when Chromecast is not connected.", manager.isConnected());
            String receiverStatus = ChromecastManager.castCompanion.K();

            AppLog.debug(ChromecastManager.TAG, "castContent: receiver app status: " + receiverStatus);
            // A null or "Ready To Cast" status clears remotePlaying. A "Now Casting" status sets
            // it only if this device has not cast. Any other status leaves both flags unchanged.
            if (receiverStatus == null || receiverStatus.equals("Ready To Cast")) {
                ChromecastManager.remotePlaying = false;
            } else {
                if (receiverStatus.startsWith("Now Casting")) {
                    if (!ChromecastManager.localPlaying) {
                        ChromecastManager.remotePlaying = true;
                        AppLog.warn(ChromecastManager.TAG, "castContent, remote player already playing: " + receiverStatus.split(":")[1].trim());
                    } else {
                        AppLog.warn(ChromecastManager.TAG, "castContent, local player already playing: " + receiverStatus.split(":")[1].trim());
                    }
                }
            }

            // Both earlier loads are cancelled before castLoader is replaced.
            if (manager.contentLoader != null) {
                manager.contentLoader.cancel();
            }

            if (manager.castLoader != null) {
                manager.castLoader.cancel();
            }

            AppLog.debug(ChromecastManager.TAG, "About to cast " + media.key);
            manager.castLoader = new MediaLoader();
            manager.castLoader.load(media, new AuthTokenCallbackImpl(this));
        }
    }
}
