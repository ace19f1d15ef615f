package com.telteno.mobile.sync.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.telteno.mobile.backend.fsio.request.RemoveFromCollectionRequest;
import com.telteno.mobile.sync.R;

/**
 * On the positive button of the confirmation, removes the selected items from the collection that
 * was shown when the options opened.
 */
final class RemoveFromCollectionReceiver extends ResultReceiver {
    final RemoveFromCollectionRunnable runnable;

    RemoveFromCollectionReceiver(RemoveFromCollectionRunnable runnable) {
        super(null);
        this.runnable = runnable;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (resultCode == DialogInterface.BUTTON_POSITIVE) {
            ItemsChangedCallback.send(new RemoveFromCollectionRequest(runnable.fragment.currentFolder,
                    runnable.fragment.selectedItems), R.string.ERROR_REMOVE_FROM_COLLECTION_FAILED_TITLE);
        }
    }
}
