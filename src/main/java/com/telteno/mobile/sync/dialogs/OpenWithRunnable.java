/*
 * Passes the single selected item of a more-options dialog to the hosting activity's
 * OpenWithDownloader; the activity must implement OpenWithProvider or the cast throws.
 */
package com.telteno.mobile.sync.dialogs;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.util.AppLog;

final class OpenWithRunnable implements Runnable {
    final MoreOptionsDialogFragment fragment;

    OpenWithRunnable(MoreOptionsDialogFragment fragment) {
        super();
        this.fragment = fragment;
    }

    public final void run() {
        // Only exactly one selected item proceeds; otherwise the dialog stays open and just a
        // debug line is logged.
        if (!fragment.selectedItems.isEmpty() && 1 == fragment.selectedItems.size()) {
            ((OpenWithProvider)fragment.getActivity()).getOpenWithDownloader().openWith((ContentMedia)fragment.selectedItems.iterator().next());
            fragment.dismissAllowingStateLoss();
        } else {
            AppLog.debug("MoreOptionsDialogFragment", "No items or multiple items selected for Open With -operation.");
        }
    }
}
