/*
 * Clears the audio fragment's offlineDialog reference when that dialog is dismissed, so the
 * fragment stops holding a closed dialog.
 */
package com.telteno.mobile.sync.fullscreen;

import android.content.DialogInterface;

/**
 * Forgets the audio offline dialog once it is dismissed.
 */
final class DialogDismissListener implements DialogInterface.OnDismissListener {
    final FullScreenAudioFragment fragment;

    DialogDismissListener(final FullScreenAudioFragment parent) {
        fragment = parent;
    }

    @Override
    public final void onDismiss(final DialogInterface dialog) {
        fragment.offlineDialog = null;
    }
}
