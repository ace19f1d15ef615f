/*
 * Runs on the manager's resumeHandler. The first run posts itself again after authRetryDelay. The
 * run after that builds media info with the callback's auth token, sets localPlaying and passes
 * the info on. A failure clears localPlaying and posts the task again while the static maxRetries
 * count is positive.
 */
package com.telteno.mobile.sync.cast.chromecast;

import com.google.android.gms.cast.s;
import com.google.sample.castcompanionlibrary.cast.l;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.MediaType;
import com.telteno.mobile.sync.util.AppLog;

/**
 * Sends loaded audio or video to the receiver and opens the cast controller. The first send
 * waits until authRetryDelay has passed; a failed send is retried maxRetries times.
 */
final class DelayedResumeTask implements Runnable {
    final MediaLoadCallbackImpl callback;

    final ContentMedia media;

    /**
     * Once set, later runs go straight to casting. It is also set when authRetryDelay is not
     * positive, so retries never wait twice.
     */
    private boolean waited;

    DelayedResumeTask(MediaLoadCallbackImpl callback, ContentMedia media) {
        this.callback = callback;
        this.media = media;
    }

    @Override
    public final void run() {
        ChromecastManager manager = callback.manager;
        if (!waited && ChromecastManager.authRetryDelay > 0) {
            waited = true;
            manager.resumeHandler.postDelayed(this, ChromecastManager.authRetryDelay);
            return;
        }
        waited = true;
        try {
            // Any type other than MEDIA_VIDEO gets audio media info.
            s mediaInfo = MediaType.MEDIA_VIDEO == media.mediaType
                    ? ChromecastManager.buildVideoMediaInfo(media, callback.authToken)
                    : ChromecastManager.buildAudioMediaInfo(media, callback.authToken);
            ChromecastManager.castCompanion.a(callback.activity);
            ChromecastManager.localPlaying = true;
            l.a(callback.activity, mediaInfo, 0, true);
        } catch (Exception e) {
            AppLog.warn(ChromecastManager.TAG, "Failed to cast media to Chromecast device: ", e);
            ChromecastManager.localPlaying = false;
            // maxRetries is static and is spent across all tasks. Starting at 2, a task retries
            // twice, and the count then sits at -1.
            if (ChromecastManager.maxRetries-- > 0) {
                // The retry delay is at least 500 ms: a delay of 0 gives 500, and 2000 gives 2000.
                manager.resumeHandler.postDelayed(this, Math.max(500, ChromecastManager.authRetryDelay));
            }
        }
    }
}
