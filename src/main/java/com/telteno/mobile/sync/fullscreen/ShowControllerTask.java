/*
 * Runnable that, when run, shows the video fragment's controller mc; the field is read at run
 * time.
 */
package com.telteno.mobile.sync.fullscreen;

/**
 * Shows the video controller.
 */
final class ShowControllerTask implements Runnable {
    final FullScreenVideoFragment fragment;

    ShowControllerTask(final FullScreenVideoFragment parent) {
        fragment = parent;
    }

    @Override
    public final void run() {
        fragment.mc.show();
    }
}
