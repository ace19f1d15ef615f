/*
 * Asks the user to confirm removing the selected items from a collection, showing a two-button
 * dialog whose answer goes to a RemoveFromCollectionReceiver built around this runnable, then
 * closes the options dialog.
 */
package com.telteno.mobile.sync.dialogs;

import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncDialog;

final class RemoveFromCollectionRunnable implements Runnable {
    final MoreOptionsDialogFragment fragment;

    RemoveFromCollectionRunnable(MoreOptionsDialogFragment fragment) {
        super();
        this.fragment = fragment;
    }

    public final void run() {
        // Title and message do not depend on how many items are selected, and no empty-selection
        // check is made here.
        String title = fragment.getString(R.string.CONFIRM_REMOVE_FROM_COLLECTION_TITLE_ANDROID);
        String msg = fragment.getString(R.string.CONFIRM_REMOVE_FROM_COLLECTION_LABEL);
        String remove = fragment.getString(R.string.REMOVE_BUTTON_LABEL);
        String cancel = fragment.getString(R.string.CANCEL_ITEM_LABEL);
        SyncDialog.showTwoButtonDialog(fragment.getActivity(), "MoreOptionsDialogFragment", title, msg, remove, cancel, new RemoveFromCollectionReceiver(this));
        fragment.dismiss();
    }
}
