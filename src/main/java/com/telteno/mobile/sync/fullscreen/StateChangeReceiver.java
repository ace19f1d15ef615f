/*
 * Broadcast receiver for the video fragment that pauses the video only on the audio-becoming-noisy
 * action and ignores any other action it is given.
 */
package com.telteno.mobile.sync.fullscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Pauses the video when the audio output becomes noisy (headphones unplugged).
 */
final class StateChangeReceiver extends BroadcastReceiver {
    final FullScreenVideoFragment fragment;

    StateChangeReceiver(final FullScreenVideoFragment parent) {
        fragment = parent;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // Comparing on the constant's side keeps a null action from throwing.
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            fragment.pause();
        }
    }
}
