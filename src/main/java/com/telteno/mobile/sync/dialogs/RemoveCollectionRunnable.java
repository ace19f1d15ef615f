/*
 * Asks for confirmation before removing the selected collections from a more-options dialog; the
 * two-button dialog's answer goes to a RemoveCollectionsReceiver wrapping this runnable, and the
 * options dialog closes right after it is shown.
 */
package com.telteno.mobile.sync.dialogs;

import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncDialog;

final class RemoveCollectionRunnable implements Runnable {
    final MoreOptionsDialogFragment fragment;

    RemoveCollectionRunnable(MoreOptionsDialogFragment fragment) {
        super();
        this.fragment = fragment;
    }

    public final void run() {
        String title;
        // Exactly one selection uses the singular title; zero or several use the plural one, and
        // an empty selection still shows the dialog.
        if (fragment.selectedItems.size() == 1)
            title = fragment.getString(R.string.CONFIRM_REMOVE_COLLECTION_TITLE);
        else
            title = fragment.getString(R.string.CONFIRM_REMOVE_COLLECTIONS_TITLE);
        String msg = fragment.getString(R.string.CONFIRM_REMOVE_COLLECTION_LABEL);
        String remove = fragment.getString(R.string.REMOVE_BUTTON_LABEL);
        String cancel = fragment.getString(R.string.CANCEL_ITEM_LABEL);
        SyncDialog.showTwoButtonDialog(fragment.getActivity(), "MoreOptionsDialogFragment", title, msg, remove, cancel, new RemoveCollectionsReceiver(this));
        fragment.dismiss();
    }
}
