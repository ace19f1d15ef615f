package com.telteno.mobile.sync.fullscreen;

import android.view.View;

/**
 * A tap on the audio screen shows or hides the controller.
 */
final class ContainerClickListener implements View.OnClickListener {
    final FullScreenAudioFragment fragment;

    ContainerClickListener(final FullScreenAudioFragment parent) {
        fragment = parent;
    }

    @Override
    public final void onClick(final View v) {
        fragment.scheduleControllerShow();
    }
}
