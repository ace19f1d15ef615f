/*
 * Handles the consent dialog for diagnostics recording: only the positive button turns on file
 * logging and updates the log button of the listener's activity, and every other button does
 * nothing.
 */
package com.telteno.mobile.sync;

import android.content.DialogInterface;

import com.telteno.mobile.sync.util.AppLog;

/**
 * Consent to record diagnostics logs: the positive button starts recording.
 */
final class StartLoggingListener implements DialogInterface.OnClickListener {

    final DiagnosticsClickListener listener;

    StartLoggingListener(DiagnosticsClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            AppLog.enableFileLogging();
            // This runs after logging is enabled, so the button shows the new state.
            listener.activity.updateLogButton();
        }
    }
}
