package com.telteno.mobile.sync;

import android.content.DialogInterface;

import com.telteno.mobile.sync.util.AppLog;

import java.io.File;

/**
 * Asked before recording starts while old logs exist: the positive button deletes them. Either way
 * the consent to record follows.
 */
final class DeleteLogsListener implements DialogInterface.OnClickListener {

    final DiagnosticsClickListener listener;

    DeleteLogsListener(DiagnosticsClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            for (File file : AppLog.getLogFiles()) {
                if (!file.delete()) {
                    AppLog.warn("AboutActivity", "Could not delete " + file);
                }
            }
        }
        listener.showRecordDiagnosticsDialog();
    }
}
