/*
 * Clears the video fragment's offlineDialog reference when the dialog goes away, so the fragment
 * no longer holds a dismissed dialog.
 */
package com.telteno.mobile.sync.fullscreen;

import android.content.DialogInterface;

/**
 * Forgets the offline dialog once it is dismissed.
 */
final class OfflineDialogDismissListener implements DialogInterface.OnDismissListener {
    final FullScreenVideoFragment fragment;

    OfflineDialogDismissListener(final FullScreenVideoFragment parent) {
        fragment = parent;
    }

    @Override
    public final void onDismiss(final DialogInterface dialog) {
        fragment.offlineDialog = null;
    }
}
