/*
 * When the open-with dialog is cancelled, stops the activity's open-with download first and then
 * dismisses that dialog through the activity.
 */
package com.telteno.mobile.sync;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final MainActivity activity;
    DialogCancelListener(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface)
    {
        activity.getOpenWithDownloader().cancel();
        activity.dismissOpenWithDialog();
    }
}
