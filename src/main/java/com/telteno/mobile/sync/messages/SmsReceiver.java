package com.telteno.mobile.sync.messages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telteno.mobile.sync.util.AppLog;

/**
 * Received when new SMS arrives. Nothing is done here besides logging.
 */
public class SmsReceiver extends BroadcastReceiver {

    private static final String TAG = SmsReceiver.class.getSimpleName();

    /**
     * Only logs. The intent is not read, so an incoming SMS changes no backup or restore state.
     */
    @Override
    public void onReceive (final Context context, final Intent intent) {
        AppLog.debug(TAG, "Received SMS intent.");
    }
}
