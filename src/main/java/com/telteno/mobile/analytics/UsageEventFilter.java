/*
 * Decides which analytics events are sent for a usage event batch, keyed by a version string that
 * is matched regardless of case. isUsageVersion tells whether a key is one of the two known
 * versions, and isTrackedEvent applies that version's rule. The first version accepts a fixed list
 * of lifecycle, login, playback, transfer, sharing, delete, account and device events plus
 * completed purchases. The second version accepts only completed purchases.
 */
package com.telteno.mobile.analytics;

/**
 * Holds only static checks and keeps no state, so each result depends only on the arguments passed
 * in.
 */
public final class UsageEventFilter {
    /**
     * Checks if given string is one of the known usage event batch versions.
     *
     * @param eventGroupKey String indicating the usage event batch group.
     * @return true if it is a known usage batch string, false otherwise.
     */
    public static boolean isUsageVersion(final String eventGroupKey) {
        // The null check comes first, so a null key yields false instead of throwing.
        // "YOUNITED-USAGE-V1" matches just as the lower-case form does, while a key such as
        // "younited-usage-v3" gives false.
        return ((eventGroupKey != null) && (eventGroupKey.equalsIgnoreCase("younited-usage-v1") || eventGroupKey.equalsIgnoreCase("younited-usage-v2")));
    }

    /**
     * Checks whether given event is tracked for usage, according to given version.
     *
     * @param event The event to be checked.
     * @param eventGroupKey String indicating the usage event batch group.
     * @return true when the event is tracked, false otherwise.
     */
    public static boolean isTrackedEvent(final AnalyticsEvent event, String eventGroupKey) {
        // The key is dereferenced without a null check, so callers must pass a non-null key, for
        // example one that isUsageVersion has already accepted. Each version string is compared
        // ignoring case, matching isUsageVersion.
        if (eventGroupKey.equalsIgnoreCase("younited-usage-v1")) {
            // Reference comparison is enough for enum constants. A null event counts as tracked
            // under this version, so a call without an event still returns true. Any
            // AnalyticsEvent constant that does not appear in this chain, other than
            // PURCHASE_DONE, is not tracked for this version.
            boolean returned = ((event == null) ||
                    (event == AnalyticsEvent.FIRST_USE) || (event==AnalyticsEvent.APP_OPENED) || (event==AnalyticsEvent.APP_CLOSED_BY_USER) ||
                    (event == AnalyticsEvent.LOGIN_PAGE_DISPLAYED) || (event == AnalyticsEvent.EVENT_LOGIN_SUCCESS) ||
                    (event == AnalyticsEvent.EVENT_LOGIN_FAILED) || (event==AnalyticsEvent.APP_CLOSED_BY_CHRASH) ||

                    // Playing multimedia
                    (event == AnalyticsEvent.PLAY_MUSIC) || (event == AnalyticsEvent.PLAY_VIDEO) ||
                    (event == AnalyticsEvent.PLAY_MUSIC_FAILED) || (event == AnalyticsEvent.PLAY_VIDEO_FAILED) ||

                    // Download
                    (event == AnalyticsEvent.TRANSFER_DOWNLOAD_MULTIPLE_FILES) || (event == AnalyticsEvent.TRANSFER_DOWNLOAD_FILE) ||
                    (event == AnalyticsEvent.TRANSFER_DOWNLOAD_DOCUMENT) || (event == AnalyticsEvent.TRANSFER_DOWNLOAD_MUSIC) ||
                    (event == AnalyticsEvent.TRANSFER_DOWNLOAD_VIDEO) || (event == AnalyticsEvent.TRANSFER_DOWNLOAD_PICTURE) ||
                    (event == AnalyticsEvent.TRANSFER_DOWNLOAD_CONTACT) || (event == AnalyticsEvent.TRANSFER_DOWNLOAD_SMS) ||

                    // Upload (manual)
                    (event == AnalyticsEvent.TRANSFER_UPLOAD_MULTIPLE_FILES) || (event == AnalyticsEvent.TRANSFER_UPLOAD_FILE) ||
                    (event == AnalyticsEvent.TRANSFER_UPLOAD_DOCUMENT) || (event == AnalyticsEvent.TRANSFER_UPLOAD_MUSIC) ||
                    (event == AnalyticsEvent.TRANSFER_UPLOAD_VIDEO) || (event == AnalyticsEvent.TRANSFER_UPLOAD_PICTURE) ||

                    // Upload (automatic)
                    (event == AnalyticsEvent.TRANSFER_AUTOMATIC_UPLOAD_MULTIPLE_FILES) || (event == AnalyticsEvent.TRANSFER_AUTOMATIC_UPLOAD_FILE) ||
                    (event == AnalyticsEvent.TRANSFER_AUTOMATIC_UPLOAD_DOCUMENT) || (event == AnalyticsEvent.TRANSFER_AUTOMATIC_UPLOAD_MUSIC) ||
                    (event == AnalyticsEvent.TRANSFER_AUTOMATIC_UPLOAD_VIDEO) || (event == AnalyticsEvent.TRANSFER_AUTOMATIC_UPLOAD_PICTURE) ||

                    // Upload of contacts and SMS
                    (event == AnalyticsEvent.TRANSFER_UPLOAD_CONTACT) || (event == AnalyticsEvent.TRANSFER_UPLOAD_SMS) ||

                    // Upload failures
                    (event == AnalyticsEvent.UPLOAD_FAILED_MULTIPLE_FILES) || (event == AnalyticsEvent.UPLOAD_FAILED_FILE) ||
                    (event == AnalyticsEvent.UPLOAD_FAILED_DOCUMENT) || (event == AnalyticsEvent.UPLOAD_FAILED_MUSIC) ||
                    (event == AnalyticsEvent.UPLOAD_FAILED_VIDEO) || (event == AnalyticsEvent.UPLOAD_FAILED_PICTURE) ||

                    // Automatic upload failures
                    (event == AnalyticsEvent.AUTOMATIC_UPLOAD_FAILED_MULTIPLE_FILES) || (event == AnalyticsEvent.AUTOMATIC_UPLOAD_FAILED_FILE) ||
                    (event == AnalyticsEvent.AUTOMATIC_UPLOAD_FAILED_DOCUMENT) || (event == AnalyticsEvent.AUTOMATIC_UPLOAD_FAILED_MUSIC) ||
                    (event == AnalyticsEvent.AUTOMATIC_UPLOAD_FAILED_VIDEO) || (event == AnalyticsEvent.AUTOMATIC_UPLOAD_FAILED_PICTURE) ||

                    // Download failures
                    (event == AnalyticsEvent.DOWNLOAD_FAILED_MULTIPLE_FILES) || (event == AnalyticsEvent.DOWNLOAD_FAILED_FILE) ||
                    (event == AnalyticsEvent.DOWNLOAD_FAILED_DOCUMENT) || (event == AnalyticsEvent.DOWNLOAD_FAILED_MUSIC) ||
                    (event == AnalyticsEvent.DOWNLOAD_FAILED_VIDEO) || (event == AnalyticsEvent.DOWNLOAD_FAILED_PICTURE) ||
                    (event == AnalyticsEvent.DOWNLOAD_FAILED_CONTACT) || (event == AnalyticsEvent.DOWNLOAD_FAILED_SMS) ||
                    (event == AnalyticsEvent.UPLOAD_FAILED_CONTACT) || (event == AnalyticsEvent.UPLOAD_FAILED_SMS) ||

                    // Sharing
                    (event == AnalyticsEvent.SHARE_EMAIL_START) || (event == AnalyticsEvent.SHARE_FACEBOOK_START) ||
                    (event == AnalyticsEvent.SHARE_TWITTER_START) || (event == AnalyticsEvent.SHARE_LINK_START) ||

                    // Sharing errors
                    (event == AnalyticsEvent.SHARE_EMAIL_FAILED_START) || (event == AnalyticsEvent.SHARE_FACEBOOK_FAILED_START) ||
                    (event == AnalyticsEvent.SHARE_TWITTER_FAILED_START) || (event == AnalyticsEvent.SHARE_LINK_FAILED_START) ||

                    // Others
                    (event == AnalyticsEvent.DELETE_MULTIPLE_FILES) || (event == AnalyticsEvent.DELETE_FILE) ||
                    (event == AnalyticsEvent.DELETE_DOCUMENT) || (event == AnalyticsEvent.DELETE_MUSIC) ||
                    (event == AnalyticsEvent.DELETE_VIDEO) || (event == AnalyticsEvent.DELETE_PICTURE) ||

                    (event == AnalyticsEvent.DELETE_FAILED_MULTIPLE_FILES) || (event == AnalyticsEvent.DELETE_FILE_FAILED) ||
                    (event == AnalyticsEvent.DELETE_DOCUMENT_FAILED) || (event == AnalyticsEvent.DELETE_MUSIC_FAILED) ||
                    (event == AnalyticsEvent.DELETE_VIDEO_FAILED) || (event == AnalyticsEvent.DELETE_PICTURE_FAILED) ||

                    // Account
                    (event == AnalyticsEvent.ACCOUNT_USAGE_80) || (event == AnalyticsEvent.ACCOUNT_USAGE_100) ||
                    (event == AnalyticsEvent.ACCOUNT_MY_ACCOUNT) || (event == AnalyticsEvent.ACCOUNT_BUY_MORE) ||
                    (event == AnalyticsEvent.ACCOUNT_HELP) || (event == AnalyticsEvent.ACCOUNT_LOGOUT) ||

                    // Device related
                    (event == AnalyticsEvent.DEVICE_MANUFACTURER) || (event == AnalyticsEvent.DEVICE) ||
                    (event == AnalyticsEvent.DEVICE_OS) || (event == AnalyticsEvent.APP_VERSION) || (event == AnalyticsEvent.APP_BEARER)
            );

            // PURCHASE_DONE is checked separately so both versions share one purchase rule, and
            // the || short-circuits so isPurchaseDone runs only for events outside the list. For
            // example, APP_OPENED with "younited-usage-v1" returns true through the list, and
            // PURCHASE_DONE returns true through isPurchaseDone.
            return (returned || isPurchaseDone(event));
        } else if (eventGroupKey.equalsIgnoreCase("younited-usage-v2")) {
            // The second version tracks only completed purchases: PURCHASE_DONE gives true, while
            // APP_OPENED or a null event gives false.
            return isPurchaseDone(event);
        }

        // Any other non-null key, such as "younited-usage-v3", tracks no event at all.
        return false;
    }

    /**
     * Checks whether the event is a completed purchase.
     *
     * @param event The event to be checked.
     * @return true if this is a purchase done event (tracked), false otherwise.
     */
    private static boolean isPurchaseDone(final AnalyticsEvent event) {
        // A null event compares unequal here and yields false, so only the first version treats
        // null as tracked.
        return event == AnalyticsEvent.PURCHASE_DONE;
    }
}
