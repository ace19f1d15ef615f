/*
 * Closes a status dialog fragment when the bound view is clicked, logging a debug line first.
 */
package com.telteno.mobile.sync.dialogs;

import android.view.View;

import com.telteno.mobile.sync.util.AppLog;

final class StatusDialogDismissListener implements android.view.View.OnClickListener {
    final StatusDialogFragment fragment;

    StatusDialogDismissListener(StatusDialogFragment fragment) {
        super();
        this.fragment = fragment;
    }

    public final void onClick(View v) {
        AppLog.debug("SyncStatusDialog", "dismiss");
        fragment.dismiss();
    }
}
