/*
 * Tells a FullScreenCallback after each show and each real hide of the platform controller.
 */
package com.telteno.mobile.sync.fullscreen;

import android.app.Activity;
import android.widget.MediaController;

/**
 * The play/pause/seek controller of the players; tells the player when it shows and hides.
 */
final class FullScreenMediaController extends MediaController {
    private final FullScreenCallback callback;

    FullScreenMediaController(final Activity activity, final FullScreenCallback callback) {
        super(activity);
        this.callback = callback;
    }

    @Override
    public void show(final int timeout) {
        // The base class's no-argument show goes through this method, so both ways of showing
        // report.
        super.show(timeout);
        callback.setControlsVisible(true);
    }

    @Override
    public void hide() {
        final boolean wasShowing = isShowing();
        super.hide();
        // Hide can be called while already hidden, and this check keeps a false hidden event from
        // being reported.
        if (wasShowing) {
            callback.setControlsVisible(false);
        }
    }
}
