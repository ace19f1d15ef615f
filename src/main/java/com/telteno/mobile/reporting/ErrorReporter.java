/*
 * Logs an error, then broadcasts it as an error-report intent through the application context.
 */
package com.telteno.mobile.reporting;

import android.content.Context;
import android.content.Intent;

import com.telteno.mobile.errors.ErrorClass;
import com.telteno.mobile.errors.ErrorReport;
import com.telteno.mobile.sync.ErrorDetails;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.util.AppLog;

/**
 * Broadcasts error reports to the app's own receivers.
 */
public final class ErrorReporter {

    private ErrorReporter() {
    }

    public static void report(ErrorClass errorClass, ErrorDetails details) {
        // Null details are logged as "null" rather than failing.
        AppLog.error("ErrorReporter", errorClass + ": " + (details != null ? details.getMessage() : null));
        final Context context = SyncApplication.getAppContext();
        final Intent intent = ErrorReport.createIntent(errorClass, details);
        // Limiting the intent to this package keeps the report within the app's own receivers.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
