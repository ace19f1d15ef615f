package com.telteno.mobile.sync.fullscreen;

/**
 * Ends a seek made during playback: playback goes on and the controller is refreshed.
 */
final class SeekCompleteRunnable implements Runnable {
    final FullScreenAudioFragment fragment;

    SeekCompleteRunnable(final FullScreenAudioFragment parent) {
        fragment = parent;
    }

    @Override
    public final void run() {
        fragment.seeking = false;
        fragment.start();
        fragment.refreshController();
    }
}
