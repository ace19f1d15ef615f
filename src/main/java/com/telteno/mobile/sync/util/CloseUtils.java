/*
 * Closes a closeable and swallows any IOException, logging it at debug level so a failed close
 * does not reach the caller.
 */
package com.telteno.mobile.sync.util;

import java.io.Closeable;
import java.io.IOException;

public final class CloseUtils {

    private CloseUtils() {
    }

    /**
     * Closes quietly; null is allowed.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // Only IOException is caught; a runtime exception from close still propagates.
                AppLog.debug("CloseUtils", "close failed: " + e);
            }
        }
    }

    public static void closeQuietly(Closeable closeable) {
        close(closeable);
    }
}
