/*
 * Stores the whole cloud configuration as one JSON string in private shared preferences. Each
 * query parses that string again and walks down from operators to the operator and then to the
 * named section. Flags come back as Boolean and are null when any level or the key is missing;
 * strings are null when missing. The has-settings checks require every listed string to be
 * non-empty. Nothing is cached, so the next query sees a later store.
 */
package com.telteno.mobile.sync.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.telteno.mobile.sync.SyncApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per-operator product settings from the cloud configuration. The configuration is
 * {"operators": {"<operator name>": {"inAppPurchase": bool,
 * "tracking": {"enabled": bool, "configuration": s, "rsid": s, "server": s},
 * "secondaryTracking": {"enabled": bool, "id": s, "server": s}}}}.
 * An unset flag reads as null, so callers fall back to their resource defaults.
 */
public final class ProductSettings {

    private static final String PREFERENCES_NAME = "product_settings";
    private static final String KEY_CONFIG = "cloud_config";

    private ProductSettings() {
    }

    /**
     * Replaces any earlier configuration; apply writes to disk in the background, but later reads
     * see the new value at once.
     */
    public static void store(JSONObject config) {
        prefs().edit().putString(KEY_CONFIG, config.toString()).apply();
    }

    public static Boolean isInAppPurchaseEnabled(String operator) {
        return flag(operatorConfig(operator), "inAppPurchase");
    }

    public static Boolean isTrackingEnabled(String operator) {
        return flag(section(operator, "tracking"), "enabled");
    }

    public static boolean hasTrackingSettings(String operator) {
        JSONObject tracking = section(operator, "tracking");
        // All three strings must be present and non-empty, so a section with only rsid and server
        // returns false.
        return has(tracking, "configuration") && has(tracking, "rsid") && has(tracking, "server");
    }

    public static String getTrackingConfiguration(String operator) {
        return text(section(operator, "tracking"), "configuration");
    }

    public static String getTrackingRsid(String operator) {
        return text(section(operator, "tracking"), "rsid");
    }

    public static String getTrackingServer(String operator) {
        return text(section(operator, "tracking"), "server");
    }

    public static Boolean isSecondaryTrackingEnabled(String operator) {
        return flag(section(operator, "secondaryTracking"), "enabled");
    }

    public static boolean hasSecondaryTrackingSettings(String operator) {
        JSONObject tracking = section(operator, "secondaryTracking");
        return has(tracking, "id") && has(tracking, "server");
    }

    public static String getSecondaryTrackingId(String operator) {
        return text(section(operator, "secondaryTracking"), "id");
    }

    public static String getSecondaryTrackingServer(String operator) {
        return text(section(operator, "secondaryTracking"), "server");
    }

    private static SharedPreferences prefs() {
        return SyncApplication.getAppContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private static JSONObject operatorConfig(String operator) {
        String stored = prefs().getString(KEY_CONFIG, null);
        // Returns null when nothing is stored or no operator is given, so each getter then returns
        // null or false.
        if (stored == null || operator == null) {
            return null;
        }
        try {
            // optJSONObject yields null for a missing key or a non-object value, so a malformed
            // level reads as unset instead of throwing.
            JSONObject operators = new JSONObject(stored).optJSONObject("operators");
            return operators == null ? null : operators.optJSONObject(operator);
        } catch (JSONException e) {
            AppLog.warn("ProductSettings", "Stored configuration unreadable: " + e);
            return null;
        }
    }

    private static JSONObject section(String operator, String name) {
        JSONObject config = operatorConfig(operator);
        return config == null ? null : config.optJSONObject(name);
    }

    private static Boolean flag(JSONObject object, String name) {
        if (object == null || !object.has(name)) {
            return null;
        }
        // optBoolean accepts true or the string "true" in any case. Any other value that is
        // present, such as 1, reads as false, not null.
        return Boolean.valueOf(object.optBoolean(name));
    }

    private static boolean has(JSONObject object, String name) {
        // An empty string counts as missing: "rsid": "" fails hasTrackingSettings, while
        // getTrackingRsid still returns the empty string.
        return object != null && object.optString(name, "").length() > 0;
    }

    private static String text(JSONObject object, String name) {
        return object == null ? null : object.optString(name, null);
    }
}
