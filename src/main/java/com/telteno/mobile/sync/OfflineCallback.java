package com.telteno.mobile.sync;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.ResultReceiver;

/**
 * Receiver of the offline info dialog; the action runs only when its OK button is pressed.
 */
abstract class OfflineCallback extends ResultReceiver {

    OfflineCallback() {
        super(null);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (resultCode == DialogInterface.BUTTON_NEUTRAL) {
            onConfirmed();
        }
    }

    public abstract void onConfirmed();
}
