/*
 * Asks the user to confirm deleting the items selected in a more-options dialog, using a
 * two-button dialog whose answer is handled by a DeleteItemsReceiver built around this runnable.
 */
package com.telteno.mobile.sync.dialogs;

import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncDialog;

final class DeleteConfirmRunnable implements Runnable {
    final MoreOptionsDialogFragment fragment;

    DeleteConfirmRunnable(MoreOptionsDialogFragment fragment) {
        super();
        this.fragment = fragment;
    }

    public final void run() {
        // An empty selection skips the confirmation and just closes the dialog.
        if (fragment.selectedItems.size() == 0) {
            fragment.dismiss();
            return;
        }
        String title = fragment.getResources().getString(R.string.ACTION_DELETE_ITEM_CONFIRMATION_TITLE_ANDROID);
        // The title switches to the plural wording once two or more items are selected; a single
        // item keeps the singular title.
        if (fragment.selectedItems.size() > 1)
            title = fragment.getResources().getString(R.string.ACTION_DELETE_SELECTED_ITEMS_CONFIRMATION_TITLE_ANDROID);
        SyncDialog.showTwoButtonDialog(fragment.getActivity(), getClass().getName(), title, fragment.getResources().getString(R.string.ACTION_DELETE_SELECTED_ITEM_CONFIRMATION_DETAIL), fragment.getResources().getString(R.string.ACTION_DELETE_TITLE_ANDROID), fragment.getResources().getString(R.string.CANCEL_ITEM_LABEL), new DeleteItemsReceiver(this));
        fragment.dismiss();
    }
}
