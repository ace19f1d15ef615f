/*
 * Logs an error when the user cancels the Play Services recovery dialog shown by
 * ChromecastManager; no other action is taken.
 */
package com.telteno.mobile.sync.cast.chromecast;

import android.content.DialogInterface;

import com.telteno.mobile.sync.util.AppLog;

final class PlayServicesCancelListener implements DialogInterface.OnCancelListener {
    @Override
    public final void onCancel(DialogInterface dialog) {
        AppLog.error(ChromecastManager.TAG, "Google Play service is not up to date, cancel pressed");
    }
}
