/*
 * Hides the given audio fragment's playbackController each time it runs.
 */
package com.telteno.mobile.sync.fullscreen;

/**
 * Hides the audio controller.
 */
final class HideControllerRunnable implements Runnable {
    final FullScreenAudioFragment fragment;

    HideControllerRunnable(final FullScreenAudioFragment parent) {
        fragment = parent;
    }

    @Override
    public final void run() {
        fragment.playbackController.hide();
    }
}
