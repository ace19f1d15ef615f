package com.telteno.mobile.sync;

import android.view.View;

import com.telteno.mobile.sync.dialogs.StatusDialogFragment;
import com.telteno.mobile.sync.offline.NetworkState;

/**
 * A tap on the status line: offline it tells so, online it opens the quota popup.
 */
final class StatusClickListener implements View.OnClickListener {

    final StatusCloudView view;

    StatusClickListener(StatusCloudView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        if (view.activity == null) {
            return;
        }
        if (NetworkState.isOffline()) {
            StatusDialogFragment.show(view.activity);
        } else {
            StatusDialogFragment.showQuota(view.activity);
        }
    }
}
