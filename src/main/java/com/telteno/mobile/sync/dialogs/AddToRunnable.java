/*
 * Launches the add-to screen for the selected items of a more-options dialog, passing the chosen
 * mode as a string extra, and then closes the dialog whatever happened.
 */
package com.telteno.mobile.sync.dialogs;

import android.content.Intent;

import com.telteno.mobile.sync.addto.AddToActivity;
import com.telteno.mobile.sync.addto.AddToMode;

final class AddToRunnable implements Runnable {
    final MoreOptionsDialogFragment fragment;
    final AddToMode mode;

    AddToRunnable(MoreOptionsDialogFragment fragment, AddToMode mode) {
        super();
        this.fragment = fragment;
        this.mode = mode;
    }

    public final void run() {
        // With nothing selected or no attached activity, no screen opens, but the dialog is still
        // dismissed below.
        if (!fragment.selectedItems.isEmpty() && null != fragment.getActivity()) {
            Intent intent = new Intent(fragment.getActivity(), AddToActivity.class);
            intent.putExtra("com.telteno.sync.extra.addto.addtoactivitymode", mode.toString());
            fragment.getActivity().startActivityForResult(intent, 0);
        }
        fragment.dismiss();
    }
}
