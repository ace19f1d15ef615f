/*
 * Runnable that, when run, shows the audio fragment's playbackController; the field is read at run
 * time.
 */
package com.telteno.mobile.sync.fullscreen;

/**
 * Shows the audio controller.
 */
final class ShowControllerRunnable implements Runnable {
    final FullScreenAudioFragment fragment;

    ShowControllerRunnable(final FullScreenAudioFragment parent) {
        fragment = parent;
    }

    @Override
    public final void run() {
        fragment.playbackController.show();
    }
}
