/*
 * Keeps the app's settings and sync state as static reads and writes on one private
 * SharedPreferences file named sync_settings, looked up through SyncApplication's context on every
 * call. Writes go through apply, so readers see them at once and they reach disk in the
 * background. Unset values fall back to per-key defaults: false for most flags, true for the
 * offline, pinning, cloud, icon and tracking flags, an empty string for most text, null for the
 * operator id and previous SMS app, and 0 or -1 for numbers. Keys ending in a dot are prefixes
 * completed by a media type key or a grid key, giving one entry each.
 */
package com.telteno.mobile.sync.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.telteno.mobile.backend.fsio.MediaType;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.cache.CollectionFilter;
import com.telteno.mobile.sync.iap.SubscriptionInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * The app's stored settings and state, kept in one SharedPreferences file.
 */
public final class AppSettings {

    public static final String PREFERENCES_NAME = "sync_settings";

    /**
     * Stored under settings.version; migrate raises any lower stored number to this one.
     */
    private static final int SETTINGS_VERSION = 1;
    /**
     * updateIntroVersion stores this; isIntroShown is true for any stored value above 0.
     */
    private static final int INTRO_VERSION = 2;

    private static final String KEY_SETTINGS_VERSION = "settings.version";
    private static final String KEY_APP_VERSION = "app.version";
    private static final String KEY_PREVIOUS_APP_VERSION = "app.previous_version";
    private static final String KEY_DEBUG_LOG = "debug.log_enabled";
    private static final String KEY_ACCOUNT = "login.account";
    private static final String KEY_PASSWORD = "login.password";
    private static final String KEY_SESSION = "login.session";
    private static final String KEY_LOGGED_IN = "login.logged_in";
    private static final String KEY_ONE_ID3 = "login.oneid3_used";
    private static final String KEY_SETUP_COMPLETED = "setup.completed";
    private static final String KEY_OPERATOR_ID = "operator.id";
    private static final String KEY_DEVICE_ID = "device.id";
    private static final String KEY_DEVICE_NAME = "device.name";
    private static final String KEY_DATA_FOLDER = "device.data_folder";
    private static final String KEY_SPECIAL_FOLDER = "device.special_folder";
    private static final String KEY_BACKUP_DEFAULTS = "backup.defaults_set";
    /**
     * This key and the two below it are prefixes: a media type key or caller key is appended, e.g.
     * "backup.enabled." followed by type.getKey().
     */
    private static final String KEY_BACKUP_ENABLED = "backup.enabled.";
    private static final String KEY_CHANGES_PENDING = "backup.changes_pending.";
    private static final String KEY_RESCAN_REQUIRED = "backup.rescan_required.";
    private static final String KEY_WIFI_ONLY = "network.wifi_only";
    private static final String KEY_WIFI_ONLY_CONFIGURED = "network.wifi_only_configured";
    private static final String KEY_ROAMING = "network.roaming_enabled";
    private static final String KEY_ROAMING_CONFIGURED = "network.roaming_configured";
    private static final String KEY_INITIAL_SYNC = "sync.initial_done";
    private static final String KEY_LAST_JOURNAL_ID = "sync.last_journal_id";
    private static final String KEY_JOURNAL_PROGRESS = "sync.journal_progress";
    private static final String KEY_LAST_SYNC_DATE = "sync.last_sync_date";
    private static final String KEY_CONTENT_SYNC = "sync.content_sync_enabled";
    private static final String KEY_LAST_CLOUD_CONFIG = "config.last_cloud_config_time";
    private static final String KEY_INTRO_VERSION = "ui.intro_version";
    private static final String KEY_HELP_TIPS = "ui.help_tips_enabled";
    private static final String KEY_HIGHLIGHTED_NAME = "ui.highlighted_name";
    private static final String KEY_COLLECTION_FILTER = "ui.sort.";
    private static final String KEY_OFFLINE_MODE = "offline.enabled";
    private static final String KEY_PINNING = "offline.pinning_enabled";
    private static final String KEY_CLOUD_ENABLED = "cloud.enabled";
    private static final String KEY_CLOUD_ICONS = "cloud.icons_enabled";
    private static final String KEY_QUOTA_TOTAL = "quota.total";
    private static final String KEY_QUOTA_USED = "quota.used";
    private static final String KEY_QUOTA_TRASH = "quota.trash";
    private static final String KEY_SUBSCRIPTION_QUOTA = "subscription.quota";
    private static final String KEY_SUBSCRIPTION_END = "subscription.end_date";
    private static final String KEY_SUBSCRIPTION_EXPIRED = "subscription.expired";
    private static final String KEY_PURCHASE_PENDING = "purchase.pending";
    private static final String KEY_REFERRER = "install.referrer";
    private static final String KEY_TRACKING = "tracking.enabled";
    private static final String KEY_PREVIOUS_SMS_APP = "sms.previous_default_app";

    private AppSettings() {
    }

    /**
     * Quota numbers of the account, as last fetched.
     */
    public static final class QuotaStatus {
        /**
         * Values as stored by setQuotaStatus; each is 0 when never stored.
         */
        public final long total;
        public final long used;
        public final long trash;

        QuotaStatus(long total, long used, long trash) {
            this.total = total;
            this.used = used;
            this.trash = trash;
        }

        public long getFree() {
            // Clamped at 0: total 100 with used 120 gives 0 rather than -20.
            return Math.max(0L, total - used);
        }

        public int getUsedPercent() {
            // Truncated and capped: used 30 of 200 gives 15, used 250 of 200 gives 100, and a
            // total of 0 or less gives 0 so nothing is divided by zero.
            return total <= 0 ? 0 : (int) Math.min(100L, used * 100L / total);
        }
    }

    private static SharedPreferences prefs() {
        // Requires SyncApplication.getAppContext to return a context before any setting is read or
        // written.
        return SyncApplication.getAppContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private static void put(String key, boolean value) {
        // Each put is its own edit; keys that must change together are written in a single edit
        // further down.
        prefs().edit().putBoolean(key, value).apply();
    }

    private static void put(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    private static void put(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    private static String string(String key) {
        // Unset text reads as an empty string, so these getters return "" rather than null.
        return prefs().getString(key, "");
    }

    /**
     * Brings settings stored by an older version to the current layout.
     */
    public static void migrate() {
        SharedPreferences preferences = prefs();
        // A missing version reads as 0, so both a fresh install and an older layout are stamped
        // with the current number; no other keys are touched.
        if (preferences.getInt(KEY_SETTINGS_VERSION, 0) < SETTINGS_VERSION) {
            preferences.edit().putInt(KEY_SETTINGS_VERSION, SETTINGS_VERSION).apply();
        }
    }

    public static boolean getBoolean(String key) {
        // Unset keys read as false; getBooleanProperty and setBooleanProperty expose this to any
        // key name.
        return prefs().getBoolean(key, false);
    }

    public static boolean getBooleanProperty(String key) {
        return getBoolean(key);
    }

    public static void setBooleanProperty(String key, boolean value) {
        put(key, value);
    }

    // Versions

    public static String getAppVersion(Context context) {
        return string(KEY_APP_VERSION);
    }

    public static void setAppVersion(Context context, String version) {
        put(KEY_APP_VERSION, version);
    }

    public static void setPreviousAppVersion(Context context, String version) {
        put(KEY_PREVIOUS_APP_VERSION, version);
    }

    public static boolean isDebugLogEnabled() {
        return getBoolean(KEY_DEBUG_LOG);
    }

    // Login and session

    public static boolean isOneId3Used(Context context) {
        // Reading also sets the flag: the first call returns false and stores true, and every
        // later call returns true, since clearCredentials does not remove this key.
        boolean used = getBoolean(KEY_ONE_ID3);
        if (!used) {
            put(KEY_ONE_ID3, true);
        }
        return used;
    }

    public static boolean isLoggedIn() {
        return getBoolean(KEY_LOGGED_IN);
    }

    public static void setLoggedIn(boolean loggedIn) {
        put(KEY_LOGGED_IN, loggedIn);
    }

    public static String getAccount(Context context) {
        return string(KEY_ACCOUNT);
    }

    public static void setAccount(String account) {
        put(KEY_ACCOUNT, account);
    }

    public static String getUserName(Context context) {
        return getAccount(context);
    }

    public static String getPassword() {
        return string(KEY_PASSWORD);
    }

    public static String getSessionId() {
        return string(KEY_SESSION);
    }

    public static void setSessionId(String session) {
        put(KEY_SESSION, session);
    }

    public static void setSessionToken(String token) {
        setSessionId(token);
    }

    public static void clearCredentials() {
        // One edit removes account, password, session and logged-in flag; afterwards isLoggedIn
        // and canRefresh are false and the text getters return "".
        prefs().edit().remove(KEY_ACCOUNT).remove(KEY_PASSWORD).remove(KEY_SESSION).remove(KEY_LOGGED_IN).apply();
    }

    public static boolean isSetupCompleted() {
        return getBoolean(KEY_SETUP_COMPLETED);
    }

    public static void setSetupCompleted(boolean completed) {
        put(KEY_SETUP_COMPLETED, completed);
    }

    // Operator

    public static String getOperatorId() {
        // Null rather than "" when nothing is stored, unlike most text settings.
        return prefs().getString(KEY_OPERATOR_ID, null);
    }

    public static void setOperatorId(String operatorId) {
        put(KEY_OPERATOR_ID, operatorId);
    }

    /**
     * The operator's name, which keys its cloud configuration.
     */
    public static String getOperatorName() {
        return getOperatorId();
    }

    // Device

    public static String getDeviceId() {
        return string(KEY_DEVICE_ID);
    }

    public static void setDeviceId(String deviceId) {
        put(KEY_DEVICE_ID, deviceId);
    }

    public static String getDeviceName() {
        return string(KEY_DEVICE_NAME);
    }

    public static void setDeviceName(String name) {
        put(KEY_DEVICE_NAME, name);
    }

    /**
     * The source that message backups of this device are written to.
     */
    public static String getBackupSourceName() {
        return getDeviceName();
    }

    public static String getDataFolder() {
        return string(KEY_DATA_FOLDER);
    }

    public static void setDataFolder(String folder) {
        put(KEY_DATA_FOLDER, folder);
    }

    /**
     * Whether the id is the folder this device syncs into.
     */
    public static boolean isSpecialFolder(String id) {
        // Null and empty ids are never special; with no folder stored the stored value reads ""
        // and matches no non-empty id.
        return id != null && id.length() > 0 && id.equals(string(KEY_SPECIAL_FOLDER));
    }

    /**
     * Top-level paths are the cloud roots, which have no parent folder to return to.
     */
    public static boolean isTopLevelPath(String path) {
        if (path == null) {
            return false;
        }
        // Removes one trailing slash only. Examples: "/me/files/" becomes "/me/files" and is top
        // level; "/music" has its last slash at 0 and is top level; "/" and "" have none and are
        // top level; "/me/files/photos" is not.
        String trimmed = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        return trimmed.equals("/me/files") || trimmed.equals("/me/files/devices") || trimmed.equals("/collaborations")
                || trimmed.lastIndexOf('/') <= 0;
    }

    /**
     * New folders may be created only inside folders.
     */
    public static boolean allowsFolders(MediaType category) {
        return category == MediaType.FOLDER;
    }

    // Backup

    public static boolean hasBackupDefaults() {
        return getBoolean(KEY_BACKUP_DEFAULTS);
    }

    public static boolean isBackupEnabled(MediaType type) {
        // Unset types read as disabled.
        return getBoolean(KEY_BACKUP_ENABLED + type.getKey());
    }

    public static void setBackupEnabled(MediaType type, boolean enabled) {
        // The defaults flag is written in the same edit, so hasBackupDefaults turns true once any
        // type has been set either way.
        prefs().edit().putBoolean(KEY_BACKUP_ENABLED + type.getKey(), enabled).putBoolean(KEY_BACKUP_DEFAULTS, true).apply();
    }

    public static void setChangesPending(String key, boolean pending) {
        // Keyed by any caller string, not by a media type.
        put(KEY_CHANGES_PENDING + key, pending);
    }

    public static void setRescanRequired(MediaType type, boolean required) {
        put(KEY_RESCAN_REQUIRED + type.getKey(), required);
    }

    // Network

    public static boolean isWifiOnly() {
        return getBoolean(KEY_WIFI_ONLY);
    }

    public static void setWifiOnly(boolean wifiOnly) {
        put(KEY_WIFI_ONLY, wifiOnly);
    }

    public static boolean isWifiOnlyConfigured() {
        return getBoolean(KEY_WIFI_ONLY_CONFIGURED);
    }

    public static void setWifiOnlyConfigured() {
        // The configured flags record that a choice was made, apart from the choice itself;
        // nothing here clears them.
        put(KEY_WIFI_ONLY_CONFIGURED, true);
    }

    public static boolean isRoamingEnabled() {
        return getBoolean(KEY_ROAMING);
    }

    public static void setRoamingEnabled(boolean enabled) {
        put(KEY_ROAMING, enabled);
    }

    public static boolean isRoamingConfigured() {
        return getBoolean(KEY_ROAMING_CONFIGURED);
    }

    public static void setRoamingConfigured() {
        put(KEY_ROAMING_CONFIGURED, true);
    }

    // Sync state

    public static boolean isInitialSyncDone() {
        return getBoolean(KEY_INITIAL_SYNC);
    }

    public static boolean isInitialSyncCompleted() {
        return isInitialSyncDone();
    }

    public static void setInitialSyncDone(boolean done) {
        put(KEY_INITIAL_SYNC, done);
    }

    public static void markJournalSynced() {
        // Marking the journal synced sets the same flag as setInitialSyncDone(true).
        setInitialSyncDone(true);
    }

    /**
     * The last journal id applied to the cache, or 0 before the first page.
     */
    public static Long getLastJournalId() {
        // Boxed but never null; 0 until setLastJournalId stores a value.
        return Long.valueOf(prefs().getLong(KEY_LAST_JOURNAL_ID, 0L));
    }

    public static void setLastJournalId(long journalId) {
        put(KEY_LAST_JOURNAL_ID, journalId);
    }

    /**
     * Never null; an empty object when nothing is stored.
     */
    public static JSONObject getJournalProgress() {
        try {
            // Unset reads as "{}", and stored text that is not valid JSON also yields an empty
            // object instead of an exception.
            return new JSONObject(prefs().getString(KEY_JOURNAL_PROGRESS, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public static void setJournalProgress(JSONObject progress) {
        // Stored as the object's JSON text, so progress must not be null.
        put(KEY_JOURNAL_PROGRESS, progress.toString());
    }

    public static void setLastSyncDate(Date date) {
        put(KEY_LAST_SYNC_DATE, date.getTime());
    }

    public static Date getLastSyncDate() {
        long time = prefs().getLong(KEY_LAST_SYNC_DATE, -1L);
        // -1 marks no stored date and is read back as null.
        return time == -1L ? null : new Date(time);
    }

    public static void clearSyncState() {
        // One edit resets the four sync keys together: initial sync reads not done, the journal id
        // 0, progress empty and the last sync date null.
        prefs().edit().remove(KEY_INITIAL_SYNC).remove(KEY_LAST_JOURNAL_ID).remove(KEY_JOURNAL_PROGRESS)
                .remove(KEY_LAST_SYNC_DATE).apply();
    }

    /**
     * The cache is refreshed from the database only for a signed-in user.
     */
    public static boolean canRefresh() {
        return isLoggedIn();
    }

    public static boolean isContentSyncEnabled() {
        return getBoolean(KEY_CONTENT_SYNC);
    }

    /**
     * -1 when no cloud configuration fetch was recorded.
     */
    public static long getLastCloudConfigTime() {
        // -1 means no fetch was recorded.
        return prefs().getLong(KEY_LAST_CLOUD_CONFIG, -1L);
    }

    public static void setLastCloudConfigTime(long time) {
        put(KEY_LAST_CLOUD_CONFIG, time);
    }

    // UI

    public static boolean isIntroShown() {
        return getIntroVersion() > 0;
    }

    public static int getIntroVersion() {
        return prefs().getInt(KEY_INTRO_VERSION, 0);
    }

    public static void updateIntroVersion() {
        // Stores INTRO_VERSION whatever was stored before.
        prefs().edit().putInt(KEY_INTRO_VERSION, INTRO_VERSION).apply();
    }

    public static void setHelpTipsEnabled(boolean enabled) {
        put(KEY_HELP_TIPS, enabled);
    }

    public static String getHighlightedName() {
        return string(KEY_HIGHLIGHTED_NAME);
    }

    /**
     * The sort order stored for a grid, or null when none was chosen.
     */
    public static CollectionFilter getCollectionFilter(Context context, String key) {
        // One entry per grid, under "ui.sort." followed by the grid key.
        String name = prefs().getString(KEY_COLLECTION_FILTER + key, null);
        if (name == null) {
            return null;
        }
        try {
            // A stored name that no longer matches a CollectionFilter constant reads as null
            // instead of throwing.
            return CollectionFilter.valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static void saveCollectionFilter(Context context, String key, CollectionFilter filter) {
        // Stored by constant name, so renaming a constant makes earlier stored values read as
        // null.
        put(KEY_COLLECTION_FILTER + key, filter.name());
    }

    // Offline and cloud features

    public static boolean isOfflineModeEnabled() {
        // This flag and the three below default to on when never stored.
        return prefs().getBoolean(KEY_OFFLINE_MODE, true);
    }

    public static boolean isPinningEnabled() {
        return prefs().getBoolean(KEY_PINNING, true);
    }

    public static boolean isCloudEnabled() {
        return prefs().getBoolean(KEY_CLOUD_ENABLED, true);
    }

    public static boolean isCloudIconsEnabled() {
        return prefs().getBoolean(KEY_CLOUD_ICONS, true);
    }

    // Quota, subscription and purchase

    public static QuotaStatus getQuotaStatus() {
        SharedPreferences preferences = prefs();
        // Each value reads 0 when never stored.
        return new QuotaStatus(preferences.getLong(KEY_QUOTA_TOTAL, 0L), preferences.getLong(KEY_QUOTA_USED, 0L),
                preferences.getLong(KEY_QUOTA_TRASH, 0L));
    }

    public static void setQuotaStatus(long total, long used, long trash) {
        // All three values are written in one edit so they change together.
        prefs().edit().putLong(KEY_QUOTA_TOTAL, total).putLong(KEY_QUOTA_USED, used).putLong(KEY_QUOTA_TRASH, trash).apply();
    }

    /**
     * The subscription as last stored: quota -1 and no end date when unknown.
     */
    public static SubscriptionInfo getSubscriptionInfo() {
        SharedPreferences preferences = prefs();
        SubscriptionInfo info = new SubscriptionInfo();
        // -1 quota and a null end date mark a subscription that was never stored.
        info.quota = preferences.getLong(KEY_SUBSCRIPTION_QUOTA, -1L);
        long end = preferences.getLong(KEY_SUBSCRIPTION_END, -1L);
        info.endDate = end == -1L ? null : new Date(end);
        return info;
    }

    public static void setSubscriptionInfo(long quota, Date endDate) {
        // A null end date is stored as -1, which getSubscriptionInfo reads back as null.
        prefs().edit().putLong(KEY_SUBSCRIPTION_QUOTA, quota)
                .putLong(KEY_SUBSCRIPTION_END, endDate == null ? -1L : endDate.getTime()).apply();
    }

    public static void setSubscriptionExpired(boolean expired) {
        put(KEY_SUBSCRIPTION_EXPIRED, expired);
    }

    public static boolean isPurchaseInProgress() {
        return getBoolean(KEY_PURCHASE_PENDING);
    }

    public static void setPurchasePending(boolean pending) {
        put(KEY_PURCHASE_PENDING, pending);
    }

    public static boolean isTrackingEnabled() {
        // Enabled when never stored.
        return prefs().getBoolean(KEY_TRACKING, true);
    }

    public static void setTrackingEnabled(boolean enabled) {
        put(KEY_TRACKING, enabled);
    }

    public static void setReferrer(String referrer) {
        put(KEY_REFERRER, referrer);
    }

    // SMS

    public static String getPreviousDefaultSmsApp() {
        // Null when no previous default SMS app is stored.
        return prefs().getString(KEY_PREVIOUS_SMS_APP, null);
    }

    public static void setPreviousDefaultSmsApp(String packageName) {
        put(KEY_PREVIOUS_SMS_APP, packageName);
    }
}
