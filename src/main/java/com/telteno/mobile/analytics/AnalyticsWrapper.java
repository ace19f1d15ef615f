/*
 * Holds the tracking configuration in static fields and posts each tracked event as a JSON
 * payload, once for the primary batch and once for the secondary batch. configure sets the primary
 * batch, the report suite and the stats address, and installs a crash handler that wraps the
 * existing default. configureSecondary sets only the second batch, and sets the address only if it
 * is still unset. Posting runs on one daemon thread, so payloads go out in the order they were
 * tracked.
 */
package com.telteno.mobile.analytics;

import com.telteno.mobile.sync.util.AppLog;
import com.telteno.mobile.sync.util.AppSettings;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends each tracked event to the stats server of each configured batch, off the main thread; a
 * usage batch takes only the events that UsageEventFilter gives it. Payload:
 * {"batch":key,"rsid":...,"event":name,"time":ms}.
 */
public final class AnalyticsWrapper {
    /**
     * The stats server's address, from the tracking configuration; null until configured.
     */
    public static volatile String FS_STATS_URL;
    public static volatile String SAVED_EXCEPTION_DETAILS;

    /**
     * Volatile because trackEvent reads these without the lock that the configure methods hold
     * while writing them.
     */
    private static volatile String usageVersion;
    private static volatile String secondaryUsageVersion;
    private static volatile String reportSuiteId;
    private static boolean crashHandlerInstalled;

    /**
     * A single worker sends payloads one at a time; as a daemon thread it does not keep the
     * process alive, so queued payloads can be lost on exit.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            final Thread thread = new Thread(runnable, "AnalyticsPoster");
            thread.setDaemon(true);
            return thread;
        }
    });

    private AnalyticsWrapper() {
    }

    static synchronized void configure(String usageVersion, String reportSuiteId, String server) {
        AnalyticsWrapper.usageVersion = usageVersion;
        AnalyticsWrapper.reportSuiteId = reportSuiteId;
        FS_STATS_URL = server;
        // The handler is installed once, and only when a default handler already exists; otherwise
        // a later configure call tries again.
        if (!crashHandlerInstalled) {
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            if (previous != null) {
                Thread.setDefaultUncaughtExceptionHandler(new AnalyticsExceptionHandler(previous));
                crashHandlerInstalled = true;
            }
        }
    }

    static synchronized void configureSecondary(String usageVersion, String server) {
        secondaryUsageVersion = usageVersion;
        // configure always overwrites the address, while the secondary configuration only fills it
        // when nothing is set.
        if (FS_STATS_URL == null) {
            FS_STATS_URL = server;
        }
    }

    /**
     * Events are dropped while the user has turned tracking off in the settings.
     */
    public static void trackEvent(AnalyticsEvent event) {
        if (!AppSettings.isTrackingEnabled()) {
            return;
        }
        post(event, usageVersion);
        post(event, secondaryUsageVersion);
    }

    private static void post(AnalyticsEvent event, String batch) {
        // && binds tighter than ||, so an event is dropped when there is no address or no batch,
        // or when the batch is a usage batch whose filter does not take that event.
        if (FS_STATS_URL == null || batch == null
                || UsageEventFilter.isUsageVersion(batch) && !UsageEventFilter.isTrackedEvent(event, batch)) {
            return;
        }
        try {
            // The time is taken when the event is tracked, not when the worker sends it; a null
            // event is sent with a JSON null name.
            final JSONObject payload = new JSONObject().put("batch", batch)
                    .put("event", event != null ? event.name() : JSONObject.NULL)
                    .put("time", System.currentTimeMillis());
            if (reportSuiteId != null) {
                payload.put("rsid", reportSuiteId);
            }
            executor.execute(new AnalyticsPoster(payload));
        } catch (JSONException e) {
            AppLog.e("AnalyticsWrapper", "payload: " + e.getMessage());
        }
    }
}
