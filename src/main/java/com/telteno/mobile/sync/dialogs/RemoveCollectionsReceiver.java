/*
 * Waits for the result of a confirmation dialog. Only on the positive button does it send a
 * request to delete the collections selected in the runnable's fragment, with an error title for a
 * failure.
 */
package com.telteno.mobile.sync.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.telteno.mobile.backend.fsio.request.DeleteCollectionsRequest;
import com.telteno.mobile.sync.R;

/**
 * On the positive button of the confirmation, deletes the selected collections at the server.
 */
final class RemoveCollectionsReceiver extends ResultReceiver {
    final RemoveCollectionRunnable runnable;

    RemoveCollectionsReceiver(RemoveCollectionRunnable runnable) {
        // A null handler makes onReceiveResult run directly on the thread that calls send.
        super(null);
        this.runnable = runnable;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (resultCode == DialogInterface.BUTTON_POSITIVE) {
            // The selection is read when the result arrives, not when the receiver was made.
            ItemsChangedCallback.send(new DeleteCollectionsRequest(runnable.fragment.selectedItems),
                    R.string.ERROR_REMOVE_COLLECTION_FAILED_TITLE);
        }
    }
}
