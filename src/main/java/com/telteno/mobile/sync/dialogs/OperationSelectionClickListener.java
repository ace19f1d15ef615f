/*
 * Turns a tap in an operation selection dialog into a callback: the operation integer mapped to
 * the tapped view goes to the static selection callback after the dialog closes.
 */
package com.telteno.mobile.sync.dialogs;

import android.app.Dialog;
import android.view.View;

final class OperationSelectionClickListener implements android.view.View.OnClickListener {
    final OperationSelectionDialogFragment fragment;

    OperationSelectionClickListener(OperationSelectionDialogFragment fragment) {
        super();
        this.fragment = fragment;
    }

    public final void onClick(View v) {
        int operation = ((Integer) fragment.operationByView.get(v)).intValue();
        Dialog dialog = fragment.getDialog();
        // Without a dialog or a registered callback, the tap does nothing, not even dismissal.
        if (null != dialog && null != OperationSelectionDialogFragment.selectionCallback) {
            dialog.dismiss();
            OperationSelectionDialogFragment.selectionCallback.onOperationSelected(operation);
        }
    }
}
