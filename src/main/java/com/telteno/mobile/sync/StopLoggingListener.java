/*
 * Handles the dialog shown when diagnostics recording ends. Every button first turns file logging
 * off and updates the log button. The positive button then reads each log file fully as UTF-8 and
 * joins them into one text. That text is offered through a share chooser, with a subject.
 */
package com.telteno.mobile.sync;

import android.content.DialogInterface;
import android.content.Intent;

import com.telteno.mobile.sync.util.AppLog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Recording has been switched off; the positive button sends the recorded logs by e-mail (or any
 * app that sends text).
 */
final class StopLoggingListener implements DialogInterface.OnClickListener {

    final DiagnosticsClickListener listener;

    StopLoggingListener(DiagnosticsClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Logging stops for the negative button too, so choosing not to send still ends recording.
        AppLog.disableFileLogging();
        AboutActivity activity = listener.activity;
        activity.updateLogButton();
        if (which == DialogInterface.BUTTON_POSITIVE) {
            StringBuilder logs = new StringBuilder();
            for (File file : AppLog.getLogFiles()) {
                try {
                    // Whole files are read into memory; a file that fails to read is logged and
                    // skipped, and the rest are still sent.
                    logs.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                } catch (IOException e) {
                    AppLog.warn("AboutActivity", "Could not read " + file, e);
                }
            }
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.SEND_LOGS_SUBJECT));
            // The logs travel as the message body, not as attachments.
            send.putExtra(Intent.EXTRA_TEXT, logs.toString());
            // A chooser is used so the user picks the sending app each time.
            activity.startActivity(Intent.createChooser(send, activity.getString(R.string.SEND_LOGS_BUTTON_LABEL_ANDROID)));
        }
    }
}
