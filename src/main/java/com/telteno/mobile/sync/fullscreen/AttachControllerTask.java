package com.telteno.mobile.sync.fullscreen;

/**
 * Shows the video controller once it has been anchored.
 */
final class AttachControllerTask implements Runnable {
    final FullScreenVideoFragment fragment;

    AttachControllerTask(final FullScreenVideoFragment parent) {
        fragment = parent;
    }

    @Override
    public final void run() {
        fragment.mc.show();
    }
}
