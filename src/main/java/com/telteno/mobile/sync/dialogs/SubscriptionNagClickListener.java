/*
 * Handles the buttons of a subscription nag dialog: the positive button opens the purchase screen
 * when in-app purchase is supported, then every button closes the dialog and notifies the static
 * nag listener if one is set.
 */
package com.telteno.mobile.sync.dialogs;

import android.content.DialogInterface;
import android.content.Intent;

import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.iap.IapActivity;

final class SubscriptionNagClickListener implements android.content.DialogInterface.OnClickListener {
    final SubscriptionNagDialogFragment fragment;

    SubscriptionNagClickListener(SubscriptionNagDialogFragment fragment) {
        super();
        this.fragment = fragment;
    }

    public final void onClick(DialogInterface dialogInterface, int button) {
        // -1 is DialogInterface.BUTTON_POSITIVE; negative and neutral buttons go straight to
        // dismissal.
        if (-1 == button && SyncApplication.isInAppPurchaseSupported()) {
            fragment.startActivity(new Intent(fragment.getActivity(), IapActivity.class));
        }
        fragment.getDialog().dismiss();
        if (null != SubscriptionNagDialogFragment.nagListener) {
            SubscriptionNagDialogFragment.nagListener.onNagDialogClosed();
        }
    }
}
