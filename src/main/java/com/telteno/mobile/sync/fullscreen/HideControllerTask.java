/*
 * Calls hide on the video fragment's mc field each time it runs.
 */
package com.telteno.mobile.sync.fullscreen;

/**
 * Hides the video controller.
 */
final class HideControllerTask implements Runnable {
    final FullScreenVideoFragment fragment;

    HideControllerTask(final FullScreenVideoFragment parent) {
        fragment = parent;
    }

    @Override
    public final void run() {
        fragment.mc.hide();
    }
}
