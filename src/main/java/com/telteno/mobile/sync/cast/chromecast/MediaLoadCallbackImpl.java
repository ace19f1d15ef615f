/*
 * Receives a loaded audio or video item and queues a single DelayedResumeTask for it. The retry
 * state is reset first.
 */
package com.telteno.mobile.sync.cast.chromecast;

import android.app.Activity;

import com.telteno.mobile.backend.fsio.ContentMedia;

import java.util.Date;

/** Callback for receiving media load results. */
final class MediaLoadCallbackImpl implements MediaLoadCallback {

    final ChromecastManager manager;

    final String authToken;

    final Activity activity;

    MediaLoadCallbackImpl(ChromecastManager manager, String token, Activity activity) {
        this.manager = manager;
        this.authToken = token;
        this.activity = activity;
    }

    @Override
    public final void onMediaLoaded(ContentMedia contentMedia) {
        // Removing pending resume tasks keeps only this load's resume task queued.
        manager.resumeHandler.removeCallbacksAndMessages(null);
        // The delay is half a second after the last auth time: auth 200 ms ago gives 300 ms; auth
        // more than 500 ms ago gives 0.
        ChromecastManager.authRetryDelay = Math.max(0, ChromecastManager.lastAuthTime.getTime()
                - new Date().getTime() + 500);
        ChromecastManager.maxRetries = 3;

        DelayedResumeTask resumeTask = new DelayedResumeTask(this, contentMedia);
        // This callback is passed along, giving the resume task its manager, token and activity.
        manager.resumeHandler.postDelayed(resumeTask, 0);
    }
}
