/*
 * A tap on the audio offline dialog's button runs the fragment's preparePlayback again, the same
 * step the service connection runs after binding.
 */
package com.telteno.mobile.sync.fullscreen;

import android.content.DialogInterface;

/**
 * Retries the audio playback from the offline dialog.
 */
final class RetryDialogClickListener implements DialogInterface.OnClickListener {
    final FullScreenAudioFragment fragment;

    RetryDialogClickListener(final FullScreenAudioFragment parent) {
        fragment = parent;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        fragment.preparePlayback();
    }
}
