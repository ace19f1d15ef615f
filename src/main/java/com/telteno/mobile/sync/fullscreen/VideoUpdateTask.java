package com.telteno.mobile.sync.fullscreen;

/**
 * Pauses the video fragment and then restarts its playback.
 */
final class VideoUpdateTask implements Runnable {
    final FullScreenVideoFragment fragment;

    VideoUpdateTask(final FullScreenVideoFragment parent) {
        super();
        fragment = parent;
    }

    /**
     * Pauses and starts again, nudging the player.
     */
    @Override
    public final void run() {
        fragment.pause();
        fragment.start();
    }
}
