package com.telteno.mobile.sync.fullscreen;

/**
 * Asks for the video stream URL again.
 */
final class StreamRetryTask implements Runnable {
    final FullScreenVideoFragment fragment;

    StreamRetryTask(final FullScreenVideoFragment parent) {
        fragment = parent;
    }

    @Override
    public final void run() {
        fragment.startBuffering();
    }
}
