package com.telteno.mobile.sync.iap;

import android.app.Activity;

import com.telteno.mobile.sync.SyncDialog;

/**
 * The purchase flow's last message has been read: the purchase screen closes.
 */
final class PurchaseEndListener extends SyncDialog.SyncDialogListener {

    final Activity activity;

    PurchaseEndListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onButtonClicked(int button) {
        activity.finish();
    }
}
