/*
 * Broadcast receiver for the full-screen activity that picks its reaction by action: the
 * noisy-audio action is ignored, the cache-changed action reloads through onLoaded, and any other
 * action only updates the view.
 */
package com.telteno.mobile.sync.fullscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Refreshes the viewer when offline state, errors, the cache or write access change.
 */
final class StateSaver extends BroadcastReceiver {
    final FullScreenActivity activity;

    StateSaver(final FullScreenActivity parent) {
        activity = parent;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // Returning here keeps the noisy-audio broadcast out of the updateView branch below.
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
            return;
        }
        if ("sync.action.cache.changed".equals(action)) {
            activity.onLoaded();
        } else {
            activity.updateView();
        }
    }
}
