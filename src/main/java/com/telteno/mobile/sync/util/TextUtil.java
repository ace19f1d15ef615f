package com.telteno.mobile.sync.util;

/**
 * Text helpers of the push code.
 */
public final class TextUtil {

    private TextUtil() {
    }

    public static boolean isEmpty(String s) {
        return StringUtils.isEmpty(s);
    }

    /**
     * Owners given as paths ("/me/devices/<id>") are keyed by their last segment.
     */
    public static boolean needsNormalization(String owner) {
        return owner != null && owner.indexOf('/') >= 0;
    }

    public static String normalize(String owner) {
        String trimmed = owner.endsWith("/") ? owner.substring(0, owner.length() - 1) : owner;
        return trimmed.substring(trimmed.lastIndexOf('/') + 1);
    }
}
