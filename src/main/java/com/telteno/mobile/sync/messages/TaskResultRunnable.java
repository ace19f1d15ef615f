/*
 * Runnable that carries a restore task's result code to the messages fragment, where
 * ItemsRestoreTask.RESULT_OK finishes the restore.
 */
package com.telteno.mobile.sync.messages;

import com.telteno.mobile.sync.backup.restore.ItemsRestoreTask;

final class TaskResultRunnable implements Runnable {
    final MessagesFragment fragment;
    final int resultId;

    TaskResultRunnable(MessagesFragment f, int resultId) {
        this.fragment = f;
        this.resultId = resultId;
    }

    @Override
    public final void run() {
        if (ItemsRestoreTask.RESULT_OK == resultId) {
            fragment.onRestoreFinished();
        } else {
            // Any other code is shown as the failure message, then the default SMS app is reset.
            fragment.showOperationFailed(resultId);
            fragment.resetDefaultSmsApp();
        }
    }
}
