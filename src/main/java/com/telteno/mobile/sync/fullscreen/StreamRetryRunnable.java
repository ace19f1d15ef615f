package com.telteno.mobile.sync.fullscreen;

/**
 * Asks for the audio stream URL again.
 */
final class StreamRetryRunnable implements Runnable {
    final FullScreenAudioFragment fragment;

    StreamRetryRunnable(final FullScreenAudioFragment parent) {
        fragment = parent;
    }

    @Override
    public final void run() {
        fragment.startBuffering();
    }
}
