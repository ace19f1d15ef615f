/*
 * Runnable that hides the tagged message restore progress dialog; onTaskFinished posts it to the
 * fragment's handler, so the hide runs on that handler's thread.
 */
package com.telteno.mobile.sync.messages;

import com.telteno.mobile.sync.SyncDialog;

/**
 * Closes the message restore progress dialog, if it's shown.
 */
final class DismissRestoreDialogRunnable implements Runnable {
    final MessagesFragment fragment;

    DismissRestoreDialogRunnable(MessagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // The tag must match the one used by showRestoreProgressDialog and cancelRestore, or the
        // dialog stays on screen.
        SyncDialog.hideDialog(fragment.getFragmentManager(), "com.telteno.sync.Dialog.message.restore");
    }
}
