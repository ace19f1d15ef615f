/*
 * Handles the offline dialog's button: a tap asks the video fragment to load its media again,
 * whatever the value of which.
 */
package com.telteno.mobile.sync.fullscreen;

import android.content.DialogInterface;

/**
 * Retries loading the video from the offline dialog.
 */
final class OfflineDialogConfirmListener implements DialogInterface.OnClickListener {
    final FullScreenVideoFragment fragment;

    OfflineDialogConfirmListener(final FullScreenVideoFragment parent) {
        fragment = parent;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        fragment.loadMedia();
    }
}
