package com.telteno.mobile.sync.util;

import android.content.Context;

import com.telteno.mobile.sync.R;

import java.text.DecimalFormat;

/**
 * Text helpers, and the rules of the cloud's path names.
 * Collaborations live under "/collaborations/<id>", their participants under
 * "/collaborations/<id>/participants/<participant>"; device folders under "/me/files/devices/".
 */
public final class StringUtils {

    private static final String COLLABORATIONS_ROOT = "/collaborations";
    private static final String COLLABORATIONS_PREFIX = COLLABORATIONS_ROOT + "/";
    private static final String DEVICES_PREFIX = "/me/files/devices/";
    private static final String[] SIZE_UNITS = { "B", "KB", "MB", "GB", "TB" };

    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    public static boolean isValidId(String id) {
        return !isBlank(id) && !"null".equals(id);
    }

    /**
     * A spoken label: the text, then the element's role (1 = button), then a hint when the element
     * opens a menu.
     */
    public static String formatAccessibilityLabel(String label, int role, Context context, boolean opensMenu) {
        StringBuilder builder = new StringBuilder(nullToEmpty(label));
        if (role == 1) {
            builder.append(", ").append(context.getString(R.string.ACCESSIBILITY_ROLE_BUTTON));
        }
        if (opensMenu) {
            builder.append(", ").append(context.getString(R.string.ACCESSIBILITY_HINT_OPENS_MENU));
        }
        return builder.toString();
    }

    public static String toAccessibilityLabel(String label, int role, Context context, boolean opensMenu) {
        return formatAccessibilityLabel(label, role, context, opensMenu);
    }

    public static String formatForAccessibility(String label, int role, Context context, boolean opensMenu) {
        return formatAccessibilityLabel(label, role, context, opensMenu);
    }

    public static String toContentDescription(String label, int role, Context context, boolean opensMenu) {
        return formatAccessibilityLabel(label, role, context, opensMenu);
    }

    /**
     * Bytes in the largest unit that keeps the number at 1 or more, e.g. "1.50 GB".
     */
    public static String formatSize(Context context, Long bytes, DecimalFormat format) {
        double value = bytes == null ? 0d : bytes.doubleValue();
        int unit = 0;
        while (value >= 1024d && unit < SIZE_UNITS.length - 1) {
            value /= 1024d;
            unit++;
        }
        return format.format(value) + " " + SIZE_UNITS[unit];
    }

    /**
     * A duration in milliseconds as "m:ss", or "h:mm:ss" from one hour on.
     */
    public static String formatDuration(Context context, Long durationMillis) {
        long seconds = durationMillis == null ? 0L : durationMillis.longValue() / 1000L;
        long hours = seconds / 3600L;
        long minutes = (seconds % 3600L) / 60L;
        long rest = seconds % 60L;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, rest);
        }
        return String.format("%d:%02d", minutes, rest);
    }

    public static boolean isCollaborationsRootPath(String path) {
        return COLLABORATIONS_ROOT.equals(path) || COLLABORATIONS_PREFIX.equals(path);
    }

    public static boolean isCollaborationPath(String path) {
        return path != null && path.startsWith(COLLABORATIONS_PREFIX) && path.length() > COLLABORATIONS_PREFIX.length();
    }

    /**
     * "/collaborations/<id>" of any path inside a collaboration, else null.
     */
    public static String getCollaborationPath(String path) {
        String id = getCollaborationId(path);
        return id == null ? null : COLLABORATIONS_PREFIX + id;
    }

    public static String getCollaborationId(String path) {
        if (!isCollaborationPath(path)) {
            return null;
        }
        String rest = path.substring(COLLABORATIONS_PREFIX.length());
        int slash = rest.indexOf('/');
        return slash < 0 ? rest : rest.substring(0, slash);
    }

    /**
     * The participant key "<collaboration id>/participants/<participant>" of a participant path;
     * a key is returned as it is.
     */
    public static String getParticipantId(String pathOrKey) {
        return pathOrKey.startsWith(COLLABORATIONS_PREFIX) ? pathOrKey.substring(COLLABORATIONS_PREFIX.length()) : pathOrKey;
    }

    public static String getParticipantCollaborationId(String key) {
        String participantKey = getParticipantId(key);
        int slash = participantKey.indexOf('/');
        return slash < 0 ? participantKey : participantKey.substring(0, slash);
    }

    /**
     * Paths of device folders: under "/me/files/devices/", or rooted at a device ("/<device>/...").
     */
    public static boolean isDevicePath(String path) {
        if (path == null || !path.startsWith("/")) {
            return false;
        }
        if (path.startsWith(DEVICES_PREFIX)) {
            return true;
        }
        return !path.startsWith("/me/") && !path.startsWith(COLLABORATIONS_ROOT) && !path.startsWith("/locallist/");
    }
}
