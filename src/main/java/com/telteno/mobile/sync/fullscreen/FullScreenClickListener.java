package com.telteno.mobile.sync.fullscreen;

import android.view.View;

/**
 * A tap on the video shows or hides the controller.
 */
final class FullScreenClickListener implements View.OnClickListener {
    final FullScreenVideoFragment fragment;

    FullScreenClickListener(final FullScreenVideoFragment parent) {
        fragment = parent;
    }

    @Override
    public final void onClick(final View v) {
        fragment.toggleController();
    }
}
