/*
 * Runnable that asks the messages fragment to show the restore progress dialog at the index and
 * maximum fixed when it was built.
 */
package com.telteno.mobile.sync.messages;

final class RestoreProgressRunnable implements Runnable {
    final MessagesFragment fragment;
    final int index;
    final int max;

    RestoreProgressRunnable(MessagesFragment f, int index, int max) {
        this.fragment = f;
        this.index = index;
        this.max = max;
    }

    @Override
    public final void run() {
        fragment.showRestoreProgressDialog(index, max);
    }
}
