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
     * Pauses first and then asks for playback once ready, restarting the fragment's player.
     */
    @Override
    public final void run() {
        fragment.pausePlayback();
        fragment.playWhenReady();
    }
}
