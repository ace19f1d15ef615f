/*
 * Records a crash analytics event whenever a thread ends on an uncaught exception and keeps the
 * exception message in AnalyticsWrapper.SAVED_EXCEPTION_DETAILS. For a non-null throwable it then
 * hands control to the handler that was installed before it.
 */
package com.telteno.mobile.analytics;

import com.telteno.mobile.sync.util.AppLog;

final class AnalyticsExceptionHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Handler that was in place before this one. It is called without a null check, so it must be
     * non-null whenever a non-null throwable arrives.
     */
    private final Thread.UncaughtExceptionHandler previousHandler;

    public AnalyticsExceptionHandler(final Thread.UncaughtExceptionHandler previousHandler) {
        super();
        this.previousHandler = previousHandler;
    }

    @Override
    public final void uncaughtException(final Thread thread, final Throwable e) {
        if (e != null) {
            AnalyticsWrapper.trackEvent(AnalyticsEvent.APP_CLOSED_BY_CHRASH);

            final String logMessage = "Uncaught exception in Thread: " + ((thread != null) ? thread.getName() : "NULL");
            AppLog.d("AnalyticsWrapper", logMessage, e);

            final String message = e.getMessage();
            if (message != null) {
                // A throwable with a null message leaves any earlier saved details unchanged.
                AnalyticsWrapper.SAVED_EXCEPTION_DETAILS = message;
                AppLog.e("AnalyticsWrapper", "Message of the uncaught exception: " + message);
            }

            // Delegate to the original handler
            previousHandler.uncaughtException(thread, e);
        } else {
            // On this path nothing is delegated, so the previous handler does not run.
            AnalyticsWrapper.trackEvent(AnalyticsEvent.APP_CLOSED_BY_CHRASH);

            // Store a generic text as the exception details
            AnalyticsWrapper.SAVED_EXCEPTION_DETAILS = "Uncaught exception";
            AppLog.e("AnalyticsWrapper", "Uncaught exception");

        }
    }
}
