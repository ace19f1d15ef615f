/*
 * When the open-with progress dialog is cancelled, the activity's open-with download is cancelled
 * first, and then the activity dismisses its open-with dialogs.
 */
package com.telteno.mobile.sync.fullscreen;

import android.content.DialogInterface;

/**
 * Cancelling the open-with progress dialog stops the download.
 */
final class ProgressCancelListener implements DialogInterface.OnCancelListener {
    final FullScreenActivity activity;

    ProgressCancelListener(final FullScreenActivity parent) {
        activity = parent;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        activity.getOpenWithDownloader().cancel();
        activity.dismissOpenWithDialogs();
    }
}
