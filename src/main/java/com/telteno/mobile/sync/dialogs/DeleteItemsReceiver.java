/*
 * Waits for the answer of the delete confirmation; only the positive button sends a
 * DeleteItemsRequest for the items selected in the fragment held by the runnable, and
 * ItemsChangedCallback handles the server's answer.
 */
package com.telteno.mobile.sync.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.telteno.mobile.backend.fsio.request.DeleteItemsRequest;
import com.telteno.mobile.sync.R;

/**
 * On the positive button of the delete confirmation, deletes the selected items at the server.
 */
final class DeleteItemsReceiver extends ResultReceiver {
    final DeleteConfirmRunnable runnable;

    DeleteItemsReceiver(DeleteConfirmRunnable runnable) {
        // With no Handler, onReceiveResult runs on whichever thread calls send.
        super(null);
        this.runnable = runnable;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // Any other result code, such as the negative button, deletes nothing.
        if (resultCode == DialogInterface.BUTTON_POSITIVE) {
            ItemsChangedCallback.send(new DeleteItemsRequest(runnable.fragment.selectedItems),
                    R.string.ERROR_DELETE_FAILED_TITLE);
        }
    }
}
