package com.telteno.mobile.analytics;

import com.telteno.mobile.backend.fsio.MediaType;

/**
 * The app's tracking calls.
 */
public final class Analytics {
    private static int reportedQuotaLevel;

    private Analytics() {
    }

    /**
     * @param configuration the usage batch the events go to
     * @param reportSuiteId the report suite named in each event
     * @param server the stats server's address
     */
    public static void configure(String configuration, String reportSuiteId, String server) {
        AnalyticsWrapper.configure(configuration, reportSuiteId, server);
    }

    public static void configureSecondary(String id, String server) {
        AnalyticsWrapper.configureSecondary(id, server);
    }

    public static void trackEvent(AnalyticsEvent event) {
        AnalyticsWrapper.trackEvent(event);
    }

    public static void track(AnalyticsEvent event) {
        trackEvent(event);
    }

    public static void trackPlayback(MediaType type) {
        trackEvent(type == MediaType.MEDIA_VIDEO ? AnalyticsEvent.PLAY_VIDEO : AnalyticsEvent.PLAY_MUSIC);
    }

    public static void logPlayback(String analyticsId) {
        trackEvent(AnalyticsEvent.PLAY_VIDEO);
    }

    public static void trackRestore(MediaType type, boolean success) {
        if (type == MediaType.SMS) {
            trackEvent(success ? AnalyticsEvent.TRANSFER_DOWNLOAD_SMS : AnalyticsEvent.DOWNLOAD_FAILED_SMS);
        } else if (type == MediaType.CONTACTS) {
            trackEvent(success ? AnalyticsEvent.TRANSFER_DOWNLOAD_CONTACT : AnalyticsEvent.DOWNLOAD_FAILED_CONTACT);
        } else {
            trackEvent(success ? AnalyticsEvent.TRANSFER_DOWNLOAD_FILE : AnalyticsEvent.DOWNLOAD_FAILED_FILE);
        }
    }

    /**
     * Events are handed to the poster as they are tracked, so nothing waits here.
     */
    public static void flush() {
    }

    /**
     * Tracks crossing 80 % and 100 % of the quota, once per level reached.
     */
    public static synchronized void reportQuotaUsage(int percent) {
        final int level = percent >= 100 ? 100 : percent >= 80 ? 80 : 0;
        if (level != reportedQuotaLevel) {
            reportedQuotaLevel = level;
            if (level == 100) {
                trackEvent(AnalyticsEvent.ACCOUNT_USAGE_100);
            } else if (level == 80) {
                trackEvent(AnalyticsEvent.ACCOUNT_USAGE_80);
            }
        }
    }
}
