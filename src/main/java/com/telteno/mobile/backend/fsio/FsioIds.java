package com.telteno.mobile.backend.fsio;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Ids and time stamps of the file service protocol. Times are ISO 8601 in UTC,
 * e.g. "2024-05-01T12:30:00Z".
 */
public final class FsioIds {

    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    private FsioIds() {
    }

    public static String createToken() {
        return UUID.randomUUID().toString();
    }

    /**
     * Null when the text is not such a time.
     */
    public static Date parseDate(String text) {
        if (text == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
