/*
 * Holds the process-wide state of the sync app. onCreate reads build-time resources and stored
 * settings into static feature flags and host names, opens four SQLite helpers, and builds the
 * backend clients. It then builds the journal, metadata, backup and scheduling objects that depend
 * on those clients, and registers receivers and observers. Screens and services reach these
 * objects through getters, many of them static and resting on appContext, which onCreate sets
 * before anything else. Login, logout and resume each run a fixed sequence that stops or restarts
 * the sync schedulers, the UEB notifier, backup observers and queued transfers. Pauseable workers
 * are paused and resumed as a set, and a map of pending star states overrides the server's starred
 * flag until the server's flag matches it.
 */
package com.telteno.mobile.sync;

import android.accounts.Account;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;

import com.telteno.mobile.analytics.Analytics;
import com.telteno.mobile.analytics.AnalyticsEvent;
import com.telteno.mobile.backend.client.BackendClient;
import com.telteno.mobile.backend.client.BackendClientImpl;
import com.telteno.mobile.backend.client.FsioClient;
import com.telteno.mobile.backend.client.SessionAccount;
import com.telteno.mobile.backend.fsio.CloudItem;
import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.FsioApi;
import com.telteno.mobile.backend.fsio.MediaType;
import com.telteno.mobile.backend.fsio.request.StarRequest;
import com.telteno.mobile.backend.fsio.sync.ItemListener;
import com.telteno.mobile.backend.fsio.sync.SyncClient;
import com.telteno.mobile.backend.fsio.sync.SyncStatus;
import com.telteno.mobile.backend.oneid.OneIdClient;
import com.telteno.mobile.backend.subscription.SubscriptionCheckListener;
import com.telteno.mobile.sync.addto.AddToManager;
import com.telteno.mobile.sync.backup.AccountLookup;
import com.telteno.mobile.sync.backup.BackupController;
import com.telteno.mobile.sync.backup.BackupObserver;
import com.telteno.mobile.sync.backup.BackupSelection;
import com.telteno.mobile.sync.backup.BackupWorker;
import com.telteno.mobile.sync.backup.MediaBackupObserver;
import com.telteno.mobile.sync.backup.contact.BackupCallback;
import com.telteno.mobile.sync.backup.contact.BackupDatabaseHelper;
import com.telteno.mobile.sync.backup.contact.CloudBackupCollector;
import com.telteno.mobile.sync.backup.contact.ContactBackupTask;
import com.telteno.mobile.sync.backup.folder.BackupFolderListener;
import com.telteno.mobile.sync.backup.folder.CacheDatabaseHelper;
import com.telteno.mobile.sync.backup.folder.FolderObserver;
import com.telteno.mobile.sync.backup.folder.FolderObserverTask;
import com.telteno.mobile.sync.backup.media.MetadataDatabaseHelper;
import com.telteno.mobile.sync.backup.media.PhotoBackupTask;
import com.telteno.mobile.sync.backup.restore.RestoreListener;
import com.telteno.mobile.sync.backup.restore.RestoreQueue;
import com.telteno.mobile.sync.backup.restore.RestoreTask;
import com.telteno.mobile.sync.messages.ChangeDefaultSmsAppActivity;
import com.telteno.mobile.sync.cache.CloudStatusRegistry;
import com.telteno.mobile.sync.cache.MainDatabaseHelper;
import com.telteno.mobile.sync.cache.SyncHelper;
import com.telteno.mobile.sync.cast.CastManager;
import com.telteno.mobile.sync.cast.chromecast.ChromecastManager;
import com.telteno.mobile.sync.cast.chromecast.MediaLoader;
import com.telteno.mobile.sync.check.MetadataChecker;
import com.telteno.mobile.sync.cloudconfiguration.CloudConfigClient;
import com.telteno.mobile.sync.expiration.ExpirationGate;
import com.telteno.mobile.sync.filetransfer.FileTransferService;
import com.telteno.mobile.sync.filetransfer.FileTransferWorker;
import com.telteno.mobile.sync.journal.JournalRange;
import com.telteno.mobile.sync.journal.JournalStore;
import com.telteno.mobile.sync.metadata.MetadataListener;
import com.telteno.mobile.sync.metadata.MetadataManager;
import com.telteno.mobile.sync.metadata.MetadataQueue;
import com.telteno.mobile.sync.notification.ExpirationNotifier;
import com.telteno.mobile.sync.notification.SyncRegistrar;
import com.telteno.mobile.sync.offline.NetworkState;
import com.telteno.mobile.sync.offline.OfflineCoverArtLoader;
import com.telteno.mobile.sync.offline.OfflineMediaStore;
import com.telteno.mobile.sync.offline.OfflineService;
import com.telteno.mobile.sync.maintenance.SyncCheckScheduler;
import com.telteno.mobile.sync.maintenance.WriteAccessState;
import com.telteno.mobile.sync.thumbnail.CoverArtLoader;
import com.telteno.mobile.sync.ueb.PauseableUebSession;
import com.telteno.mobile.sync.ueb.UebListener;
import com.telteno.mobile.sync.ueb.UebNotifier;
import com.telteno.mobile.sync.util.AppLog;
import com.telteno.mobile.sync.util.AppSettings;
import com.telteno.mobile.sync.util.Pauseable;
import com.telteno.mobile.sync.util.ProductSettings;
import com.telteno.mobile.sync.util.RetryTask;
import com.telteno.mobile.sync.util.StringUtils;

import java.io.File;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import junit.framework.Assert;

/**
 * The listener methods below receive events from the clients built in onCreate: item timestamps,
 * backup folder maps, metadata progress, sync status and account changes. They turn them into
 * broadcasts, notifications, journal updates or settings changes.
 */
public class SyncApplication extends Application implements ItemListener, BackupFolderListener,
		MetadataListener, SyncStatusListener, UebListener {

	private FolderObserverTask folderObserverTask;
	/**
	 * Folder observers as delivered through setBackupFolderObservers. The field is null before
	 * delivery and again after unregisterBackupFolderObservers, and registerBackupFolderObservers
	 * only starts a new task while it is null.
	 */
	private HashMap backupFolderObservers;
	private SyncRequestScheduler syncRequestScheduler;

	/**
	 * Parsed from the PARTIAL_FILE_UPLOAD_CHUNK_SIZE resource in onCreate. If that string does not
	 * parse as a long, it keeps its previous value, which is 0 in a fresh process.
	 */
	private static long partialUploadChunkSize;
	private MainDatabaseHelper mainDatabase;
	private SQLiteOpenHelper cacheDatabase;
	private SQLiteOpenHelper metadataDatabase;
	private SQLiteOpenHelper backupDatabase;
	private SyncCheckScheduler syncCheckScheduler;

	private CoverArtLoader coverArtLoader;

	/**
	 * Static so that refreshMetadata and the static getters can reach it without an instance. It
	 * is null until onCreate builds it.
	 */
	static MetadataManager metadataManager;
	private SyncClient syncUploader;

	private static ExpirationGate expirationGate;
	private ContentSyncScheduler contentSyncScheduler;

	/**
	 * Copied from resources in onCreate and read through the static feature getters. Until then
	 * they hold their Java defaults.
	 */
	private static boolean collectionsFeatureOn;
	private static boolean smsBackupFeatureOn;
	private static boolean contactsBackupFeatureOn;
	private static boolean barHidingSupported = false;
	private static boolean purchaseFeatureOn = false;
	private static boolean preventDrmSharing;

	private static String hostFsioData = null;
	private static String hostOneId = null;
	private static String hostFsioNotification = null;

	/**
	 * The Application instance itself, set first thing in onCreate. The static helpers cast it
	 * back to SyncApplication or use it for system services.
	 */
	private static Context appContext = null;
	private static String appVersion = "";
	private static boolean testMenuEnabled = false;
	private static String preventSharingContentTypes;

	public final BackendClient getBackendClient() {
		return backendClient;
	}

	public final BackupController getBackupController() {
		return backupController;
	}

	private JournalStore journal;

	private UebNotifier uebNotifier;
	private HashMap backupObservers;
	/**
	 * True when the stored app version differed from the installed one at startup. It makes
	 * resumeApplication push the version to the back end, and only a Success status in
	 * onSyncStatusChanged clears it.
	 */
	private boolean versionChanged;
	private Handler mainHandler;
	private ContactBackupTask backupTask;
	private PhotoBackupTask restoreTask;
	private RestoreTask activeRestoreTask;
	private final RestoreQueue restoreQueue = new RestoreQueue();
	/**
	 * Created and started at most once, the first time contact sync finds no account. The field is
	 * never reset here, so later failures do not start a second retry.
	 */
	RetryTask contactsRetryTask;
	private CloudBackupCollector cloudBackupCollector;

	public static boolean debugMode = false;

	private static int stateCounter = 0;
	private static int stateLimit = 0;

	private BackupController backupController;
	private int operatorId;

	public static final String RESTORE_STARTED_ACTION =
			SyncApplication.class.getSimpleName() + ".sms.restore.started";
	public static final String PAUSE_PAUSEABLES_ACTION =
			SyncApplication.class.getSimpleName() + ".pause.pauseables";
	public static final String RESUME_PAUSEABLES_ACTION =
			SyncApplication.class.getSimpleName() + ".resume.pauseables";

	private String apiVersion;

	private BackendClient backendClient;
	private FsioApi fsioApi = null;
	private OneIdClient oneIdClient = null;
	private FsioClient fsioClient = null;

	private final NetworkReceiver networkReceiver = new NetworkReceiver(this);

	/**
	 * Workers that are paused and resumed together. onCreate fills it with the four workers below,
	 * and onTerminate empties it.
	 */
	final Set pauseables = new HashSet();

	private final BackupWorker backupWorker = new BackupWorker();
	private final FileTransferWorker fileTransferWorker = new FileTransferWorker();
	private final MetadataQueue metadataQueue = new MetadataQueue();

	private final PauseableUebSession uebSession = new PauseableUebSession();
	private String pendingSessionId = null;

	private static final SyncHelper syncHelper = new SyncHelper();
	private static final HardwareLockManager hardwareLocks = new HardwareLockManager();

	/**
	 * Maps a media id to StarringPending or UnStarringPending, recorded by toggleStarred before
	 * the server answers. getStarredState removes an entry once the media's own starred flag
	 * agrees with it.
	 */
	final Map starringStates = new HashMap();

	private final CastManager castManager = new ChromecastManager();
	/**
	 * Posted five seconds out by scheduleDelayedSync.
	 */
	private final Runnable delayedSyncStartTask = new DelayedSyncStart(this);
	/**
	 * Posted six hours out by scheduleCloudConfigRefresh, which refreshCloudConfig calls again
	 * after each run.
	 */
	private final Runnable cloudConfigRefreshTask = new CloudConfigRefresh(this);

	/**
	 * Only workers that report not paused get pause(), so a second call does not pause any worker
	 * twice.
	 */
	final void pauseServicesIfPossible() {
		if (pauseables.isEmpty()) {
			AppLog.debug("SyncApplication", "pauseServicesIfPossible called but no pauseable items.");
		} else {
			Iterator i = pauseables.iterator();

			while (i.hasNext()) {
				Pauseable pauseable = (Pauseable) i.next();

				if (!pauseable.isPaused()) {
					AppLog.debug("SyncApplication", "Pausing " + pauseable.getClass().getSimpleName());
					pauseable.pause();
				}
			}
		}
	}

	/**
	 * Static pass-through to the shared manager. It throws NullPointerException if called before
	 * onCreate has built metadataManager.
	 */
	static void refreshMetadata(Set items) {
		metadataManager.refresh(items);
	}

	/**
	 * A new storage root changes where offline files live, so the root is reset, the offline
	 * service is started and the media observers are rebuilt. The unregister call must come first,
	 * because registerBackupObservers returns early while the observer map exists.
	 */
	final void onExternalStorageChanged() {
		NetworkState.setStorageRoot(getExternalFilesDir(null));
		clearLocalCache();
		unregisterBackupObservers();
		registerBackupObservers();
	}

	public static void acquireHardwareLocks() {
		// Uses the static appContext, so this only works after onCreate has run.
		hardwareLocks.acquireLocks(appContext);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else, because the static getters, getNetworkAccess and
		// requestSyncIfOnline all go through appContext.
		appContext = getApplicationContext();

		// Marker files in the app's external files directory turn on the test menu and file
		// logging. When external storage is unavailable the directory is null and both stay off.
		File externalFilesDir = getExternalFilesDir(null);
		if (externalFilesDir != null) {
			String testMenuFilePath = externalFilesDir + "/testmenu";
			if (new File(testMenuFilePath).exists()) {
				testMenuEnabled = true;
			}

			String flogPath = externalFilesDir + "/flog";
			if (new File(flogPath).exists()) {
				AppLog.enableFileLogging();
			}
		}

		if (AppSettings.isDebugLogEnabled()) {
			AppLog.setDebugEnabled(true);
		}

		AppLog.info("SyncApplication", "Start Application, onCreate");

		mainHandler = new Handler();

		// All four helpers must exist before getMainDatabase is first called further down, since
		// the database getters assert that their helper is not null.
		mainDatabase = new MainDatabaseHelper(this);
		cacheDatabase = new CacheDatabaseHelper(this);
		metadataDatabase = new MetadataDatabaseHelper(this);
		backupDatabase = new BackupDatabaseHelper(this);

		NetworkState.setStorageRoot(getExternalFilesDir(null));

		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
			appVersion = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			appVersion = "";
		}

		// Runs before any stored setting is read below, including the stored app version.
		AppSettings.migrate();

		String storedVersion = AppSettings.getAppVersion(appContext);
		// Example: a stored version A and an installed version B store A as the previous version,
		// store B as the current one and set versionChanged. Equal strings leave all three
		// untouched.
		if (!storedVersion.equals(appVersion)) {
			AppLog.info("SyncApplication", "Previous app version was: " + storedVersion + ", new: " + appVersion);
			AppSettings.setPreviousAppVersion(appContext, storedVersion);
			AppSettings.setAppVersion(appContext, appVersion);
			versionChanged = true;
		}

		AppLog.init(this);

		final Resources resources = getResources();
		// The trailing slash turns these into base paths for FsioApi. The three static host fields
		// keep the bare resource values, without the slash.
		final String hostFsioContent = resources.getString(R.string.HOST_FSIO_CONTENT) + "/";
		final String hostFsioDataPath = resources.getString(R.string.HOST_FSIO_DATA) + "/";
		final String hostFsioTicket = resources.getString(R.string.HOST_FSIO_TICKET) + "/";
		final String hostFsioNotificationPath = resources.getString(R.string.HOST_FSIO_NOTIFICATION) + "/";
		final String fsioDac = resources.getString(R.string.ANDROID_FSIO_DAC);
		hostFsioNotification = resources.getString(R.string.HOST_FSIO_NOTIFICATION);
		hostOneId = resources.getString(R.string.HOST_ONE_ID);
		hostFsioData = resources.getString(R.string.HOST_FSIO_DATA);

		collectionsFeatureOn = resources.getBoolean(R.bool.BOOL_COLLECTIONS_FEATURE_ON);
		smsBackupFeatureOn = resources.getBoolean(R.bool.BOOL_SMS_BACKUP_FEATURE_ON);

		// A device without telephony cannot back up SMS whatever the resource says. Because this
		// check runs before the defaults below, SMS backup is never switched on by default on such
		// devices.
		if (!getPackageManager().hasSystemFeature("android.hardware.telephony")) {
			smsBackupFeatureOn = false;
			AppLog.warn("SyncApplication", "No telephony found, disabling SMS backup functionality.");
		}

		contactsBackupFeatureOn = resources.getBoolean(R.bool.BOOL_CONTACTS_BACKUP_FEATURE_ON);

		// Defaults are written only while no backup defaults are stored yet. Contacts and SMS also
		// need their feature flag, while photos and videos depend only on their own resource flag.
		if (!AppSettings.hasBackupDefaults()) {
			AppLog.debug("SyncApplication", "Use configured default backup settings");

			if (resources.getBoolean(R.bool.BOOL_BACKUP_CONTACTS_DEFAULT_SETTING) && contactsBackupFeatureOn) {
				AppSettings.setBackupEnabled(MediaType.CONTACTS, true);
			}
			if (resources.getBoolean(R.bool.BOOL_BACKUP_MESSAGES_DEFAULT_SETTING) && smsBackupFeatureOn) {
				AppSettings.setBackupEnabled(MediaType.SMS, true);
			}
			if (resources.getBoolean(R.bool.BOOL_BACKUP_PHOTOS_DEFAULT_SETTING)) {
				AppSettings.setBackupEnabled(MediaType.MEDIA_IMAGE, true);
			}
			if (resources.getBoolean(R.bool.BOOL_BACKUP_VIDEOS_DEFAULT_SETTING)) {
				AppSettings.setBackupEnabled(MediaType.MEDIA_VIDEO, true);
			}
		}

		// HONEYCOMB_MR1 is API level 12, so devices below it never report bar hiding, even when
		// the resource allows it.
		barHidingSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1
				&& getResources().getBoolean(R.bool.BOOL_BAR_HIDING_SUPPORTED_ANDROID);

		purchaseFeatureOn = resources.getBoolean(R.bool.BOOL_PURCHASE_FEATURE_ON);

		preventDrmSharing = resources.getBoolean(R.bool.BOOL_PREVENT_DRM_SHARING);
		preventSharingContentTypes = resources.getString(R.string.PREVENT_SHARING_CONTENT_TYPES);

		AppLog.info("SyncApplication", "onCreate, fsio");
		fsioApi = new FsioApi(hostFsioContent, hostFsioDataPath, hostFsioNotificationPath, hostFsioTicket,
				fsioDac, appVersion);

		String deviceId = AppSettings.getDeviceId();
		AppLog.debug("SyncApplication", "deviceid: " + deviceId);
		// The device session starts with whatever device id is stored now. ensureInitialized
		// copies a later id into it.
		fsioApi.getDeviceSession().setDeviceId(deviceId);

		AppLog.info("SyncApplication", "onCreate, oneid");
		oneIdClient = new OneIdClient(hostOneId, appVersion);

		AppLog.info("SyncApplication", "onCreate, cache");
		File cacheDir = getCacheDir();
		// junit's assertNotNull throws AssertionFailedError, so a missing cache directory stops
		// onCreate here.
		Assert.assertNotNull("unable to create cache dir", cacheDir);

		File coverCacheDir = new File(cacheDir.toString() + File.separator + "THUMB");

		// The resource default is written once and the setting is then marked configured. A later
		// user choice is therefore not overwritten on the next start; the roaming block below
		// works the same way.
		if (AppSettings.isWifiOnlyConfigured() == false) {
			boolean wifiOnlyDefault = getResources().getBoolean(R.bool.BOOL_WIFI_ONLY_DEFAULT);
			AppSettings.setWifiOnly(wifiOnlyDefault);
			AppSettings.setWifiOnlyConfigured();
		}

		if (AppSettings.isRoamingConfigured() == false) {
			boolean roamingEnabled = getResources().getBoolean(R.bool.BOOL_ROAMING_ENABLED_DEFAULT);
			AppSettings.setRoamingEnabled(roamingEnabled);
			AppSettings.setRoamingConfigured();
		}

		// A missing operator id falls back to the OPERATOR_ID resource. onUserLogout writes the
		// same value back.
		if (AppSettings.getOperatorId() == null) {
			String defaultOperator = getString(R.string.OPERATOR_ID);
			AppLog.warn("SyncApplication", "operator id is null, "
					+ "using the default operator id " + defaultOperator + " for now");
			AppSettings.setOperatorId(defaultOperator);
		}

		// Read before the credentials could be cleared further down, and used after that.
		boolean useNewLogin = AppSettings.isOneId3Used(this);

		backendClient = new BackendClientImpl(appContext, oneIdClient, fsioApi);

		fsioClient = new FsioClient(fsioApi, backendClient);
		// A session account is restored from the stored account and session id only when a user is
		// logged in.
		if (AppSettings.isLoggedIn()) {
			fsioClient.getSession().setAccount(new SessionAccount(null, AppSettings.getAccount(this),
					AppSettings.getSessionId()));
		}

		SQLiteDatabase db = getMainDatabase();
		// The journal and the metadata manager share the same main database and fsioClient.
		journal = new JournalStore(fsioClient, db);
		metadataManager = new MetadataManager(getMainDatabase(), fsioClient, this);

		coverArtLoader = new OfflineCoverArtLoader(coverCacheDir, fsioClient);

		syncCheckScheduler = new SyncCheckScheduler(fsioClient);

		// A user who has not used OneID3 yet loses the stored credentials, the session token and
		// all cached cloud status. clearCloudStatus calls coverArtLoader.clear, so this block must
		// stay after the loader is built.
		if (!useNewLogin) {
			AppLog.debug("SyncApplication", "Resetting cached content due "
					+ "to migration to OneID3 implementation.");
			AppSettings.clearCredentials();
			AppSettings.setSessionToken("");
			clearCloudStatus();
		}

		AppLog.debug("SyncApplication", "OneID3 used before: " + useNewLogin);
		startService(new Intent(this, FileTransferService.class));

		// Exactly these four workers are paused and resumed by pauseServicesIfPossible and
		// resumePausedServices.
		pauseables.add(backupWorker);
		pauseables.add(fileTransferWorker);
		pauseables.add(metadataQueue);
		pauseables.add(uebSession);

		AppLog.info("SyncApplication", "onCreate, logs");

		operatorId = Integer.valueOf(getString(R.string.OPERATOR_ID));
		apiVersion = "12";

		// A non-numeric chunk size only logs a warning, and partialUploadChunkSize keeps its
		// current value.
		try {
			partialUploadChunkSize = Long.valueOf(getString(R.string.PARTIAL_FILE_UPLOAD_CHUNK_SIZE));
		} catch (NumberFormatException e) {
			AppLog.warn("SyncApplication", "Upload chunk size not defined, using default value.");
		}

		// The same receiver object is registered for both network and storage intents. A single
		// unregisterReceiver call in onTerminate removes both registrations.
		ConnectivityBroadcastReceiver.register(getApplicationContext());
		registerReceiver(networkReceiver, NetworkReceiver.getNetworkFilter());
		registerReceiver(networkReceiver, NetworkReceiver.getStorageFilter());

		syncUploader = new SyncClient(fsioClient, this);
		// The controller shares syncUploader and registers this class. onUserLogin unregisters it
		// and registers it again.
		backupController = new BackupController(getApplicationContext(), syncUploader);
		backupController.register(this);

		String expirationGateSettingsString =
				getString(R.string.EXPIRATION_NAGGING_GATES);
		expirationGate = new ExpirationGate(expirationGateSettingsString);

		// Unregistering first makes the register call below build fresh observers instead of
		// returning early on an existing map.
		unregisterBackupObservers();
		registerBackupObservers();
		registerBackupFolderObservers();

		SyncRegistrar.register(getApplicationContext());

		// The scheduler exists only if content sync was enabled at this point. startContentSync
		// and stopContentSync skip a null scheduler, so enabling the setting later has no effect
		// until the process starts again.
		if (AppSettings.isContentSyncEnabled()) {
			contentSyncScheduler = new ContentSyncScheduler(fsioClient);
		}

		// 10 * 60 * 1000 is 600,000 ms, or ten minutes. This class is also the scheduler's first
		// listener, through onSyncStatusChanged.
		syncRequestScheduler = new SyncRequestScheduler(fsioClient, 10 * 60 * 1000L);
		syncRequestScheduler.addListener(this);

		configureTracking();
		// Only the first refresh is queued here, six hours out. The check against the last fetch
		// time happens in refreshCloudConfig.
		scheduleCloudConfigRefresh();

		AppLog.info("SyncApplication", "onCreate, done");
	}

	public final Handler getMainHandler() {
		return mainHandler;
	}

	/**
	 * Requires a non-blank device id and a finished initial sync. Otherwise it logs and returns
	 * without touching the observer map or contact sync.
	 */
	public final synchronized void registerBackupObservers() {
		if (!StringUtils.isBlank(AppSettings.getDeviceId())) {
			if (!AppSettings.isInitialSyncDone()) {
				AppLog.error("SyncApplication",
						"Not registering backup observers at this point - no device ID defined or initial sync pending");
				return;
			}

			// A non-null map means the observers are already running, so repeated calls, such as
			// each resumeApplication, change nothing.
			if (backupObservers == null) {
				AppLog.debug("SyncApplication", "registering backupObservers...");
				backupObservers = new HashMap();
				MediaBackupObserver imageObserver = new MediaBackupObserver(MediaType.MEDIA_IMAGE, this);
				MediaBackupObserver videoObserver = new MediaBackupObserver(MediaType.MEDIA_VIDEO, this);
				backupObservers.put(MediaType.MEDIA_IMAGE, imageObserver);
				backupObservers.put(MediaType.MEDIA_VIDEO, videoObserver);
				Iterator i = backupObservers.values().iterator();

				while (i.hasNext()) {
					BackupObserver observer = (BackupObserver) i.next();
					observer.start();
				}

				if (contactsBackupFeatureOn) {

					// configureContactSync fails only when no account exists. In that case one
					// retry task is started to try again later.
					if (!configureContactSync()) {

						AppLog.warn("SyncApplication", "Could not get account to register contact sync, try again after login");
						if (contactsRetryTask == null) {
							contactsRetryTask = new ContactSyncRetry(this);
							contactsRetryTask.start();
						}
					}
				}
				AppLog.debug("SyncApplication", "backupObservers registered.");
			}
		} else {
			AppLog.error("SyncApplication",
					"Not registering backup observers at this point - no device ID defined or initial sync pending");
		}
	}

	/**
	 * Synchronized with registerBackupObservers, so a teardown and a rebuild cannot interleave.
	 * The pending-change flags for images, videos and contacts are cleared on every call, even
	 * when no observers were registered.
	 */
	final synchronized void unregisterBackupObservers() {
		if (backupObservers != null) {
			AppLog.debug("SyncApplication", "unregistering backupObservers");
			Iterator i = backupObservers.values().iterator();

			while (i.hasNext()) {
				BackupObserver observer = (BackupObserver) i.next();
				observer.stop();
			}

			backupObservers.clear();
			backupObservers = null;
		}

		AppSettings.setChangesPending(MediaType.MEDIA_IMAGE.getKey(), false);
		AppSettings.setChangesPending(MediaType.MEDIA_VIDEO.getKey(), false);
		AppSettings.setChangesPending(MediaType.CONTACTS.getKey(), false);

		if (contactsBackupFeatureOn) {
			// Cancels any running contacts sync for the app's account so that no contact backup
			// continues after the observers stop.
			ContentResolver.cancelSync(AccountLookup.find(getApplicationContext()), ContactsContract.AUTHORITY);
		}
	}

	private void registerBackupFolderObservers() {
		// Does nothing while a map is present. Observers are only replaced after
		// unregisterBackupFolderObservers has nulled the field.
		if (backupFolderObservers == null) {
			AppLog.debug("SyncApplication", "registering backupFolderObservers");

			// A task still running from an earlier call is asked to stop before a new one starts,
			// so the earlier task is not left to keep working alongside the new one.
			if (folderObserverTask != null) {
				folderObserverTask.cancel(true);
				unregisterBackupFolderObservers();
			}

			folderObserverTask = new FolderObserverTask(this);
			folderObserverTask.execute(null, null);
		}
	}

	@Override
	public final void setBackupFolderObservers(HashMap observers) {
		this.backupFolderObservers = observers;
	}

	private void unregisterBackupFolderObservers() {
		if (backupFolderObservers != null) {
			AppLog.debug("SyncApplication", "unregistering backupFolderObservers");
			Iterator i = backupFolderObservers.values().iterator();

			while (i.hasNext()) {
				FolderObserver observer = (FolderObserver) i.next();
				observer.stopWatching();
			}

			backupFolderObservers.clear();
			backupFolderObservers = null;
		}
	}

	/**
	 * Returns false only when AccountLookup finds no account. Otherwise it marks the contacts
	 * authority syncable (1) and sets automatic sync to match the contacts backup setting, on or
	 * off.
	 */
	final boolean configureContactSync() {
		boolean result = true;

		Account account = AccountLookup.find(getApplicationContext());
		if (account != null) {
			ContentResolver.setIsSyncable(account, ContactsContract.AUTHORITY, 1);
			if (AppSettings.isBackupEnabled(MediaType.CONTACTS)) {
				ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true);
			} else {
				ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, false);
			}
		} else {
			result = false;
		}

		return result;
	}

	/**
	 * The previous default handler is handed to UncaughtHandler. Each call wraps whatever handler
	 * is current, so calling this twice chains two UncaughtHandler instances.
	 */
	public static void setUncaughtExceptionHandler(String deviceId) {
		Thread.UncaughtExceptionHandler originalHandler = Thread.getDefaultUncaughtExceptionHandler();
		// set to be our uncaught expection handler
		Thread.setDefaultUncaughtExceptionHandler(
				new UncaughtHandler(deviceId, originalHandler));
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		AppLog.info("SyncApplication", "onTerminate");

		backupController.unregister(this);

		unregisterReceiver(networkReceiver);
		pauseables.clear();

		if (folderObserverTask != null) {
			folderObserverTask.cancel(true);
		}

		if (fsioApi != null) {
			fsioApi.close();
			fsioApi = null;
		}

		// Each helper is nulled after closing, so the database getters fail their assertions if
		// they are called afterwards.
		if (mainDatabase != null) {
			mainDatabase.close();
			mainDatabase = null;
		}

		if (cacheDatabase != null) {
			cacheDatabase.close();
			cacheDatabase = null;
		}

		if (metadataDatabase != null) {
			metadataDatabase.close();
			metadataDatabase = null;
		}

		if (backupDatabase != null) {
			backupDatabase.close();
			backupDatabase = null;
		}

		Analytics.trackEvent(AnalyticsEvent.APP_CLOSED_BY_USER);
		AppLog.info("SyncApplication", "onTerminate, done");

	}

	/**
	 * getWritableDatabase opens or creates the database on first use and returns the open database
	 * on later calls. All four getters work this way.
	 */
	public final SQLiteDatabase getMainDatabase() {
		Assert.assertNotNull(mainDatabase);
		return mainDatabase.getWritableDatabase();
	}

	public final SQLiteDatabase getCacheDatabase() {
		Assert.assertNotNull(cacheDatabase);
		return cacheDatabase.getWritableDatabase();
	}

	public final SQLiteDatabase getMetadataDatabase() {
		Assert.assertNotNull(metadataDatabase);
		return metadataDatabase.getWritableDatabase();
	}

	public final SQLiteDatabase getBackupDatabase() {
		Assert.assertNotNull(backupDatabase);
		return backupDatabase.getWritableDatabase();
	}

	public static String getAppVersion() {
		return appVersion;
	}

	public static MetadataManager getMetadataManager() {
		return metadataManager;
	}

	/**
	 * Starts OfflineService with ACTION_START only when both a user name and a password are
	 * stored. An empty value for either one only logs.
	 */
	public final void clearLocalCache() {
		String userName = AppSettings.getUserName(SyncApplication.this);
		String password = AppSettings.getPassword();
		if (userName.length() == 0 || password.length() == 0) {
			AppLog.debug("SyncApplication", "Can't start offline service.");
		} else {
			Intent intent = new Intent(SyncApplication.this, OfflineService.class);
			intent.setAction(OfflineService.ACTION_START);
			SyncApplication.this.startService(intent);
		}
	}

	public static String getHostFsioData() {
		// Null before onCreate has read the resource, so an early call fails the assertion instead
		// of returning null.
		Assert.assertNotNull(hostFsioData);
		return hostFsioData;
	}

	public final FsioClient getFsioClient() {
		Assert.assertNotNull(fsioClient);
		return fsioClient;
	}

	/**
	 * The target directory goes along as an extra only when given. A null targetDir sends the
	 * upload request without it.
	 */
	public final void startFileTransfer(Uri file, String targetDir) {
		Intent intent = new Intent(FileTransferService.ACTION_UPLOAD_FILE, file, this,
				FileTransferService.class);

		if (targetDir != null) {
			intent.putExtra(FileTransferService.EXTRA_TARGET_DIR, targetDir);
		}

		startService(intent);
	}

	public final void startUploadQueue() {
		startService(new Intent(FileTransferService.ACTION_UPLOAD_QUEUE, null, this,
				FileTransferService.class));
	}

	public final void startOfflineService() {
		Intent intent = new Intent(this, OfflineService.class);
		intent.setAction(OfflineService.ACTION_SYNC);
		startService(intent);
	}

	/**
	 * Downloads into the public Downloads folder with a notification. The media object travels as
	 * a Serializable extra, so the cast fails with ClassCastException for a ContentMedia that is
	 * not Serializable.
	 */
	public final void downloadMedia(ContentMedia media) {
		final Uri uri = Uri.parse(media.getUrl());
		Intent downloadIntent = new Intent(FileTransferService.ACTION_DOWNLOAD_MEDIA, uri, this,
				FileTransferService.class);

		downloadIntent.putExtra(ContentMedia.class.getName(), (Serializable) media);

		final String targetDir = Environment.getExternalStorageDirectory() + File.separator
				+ Environment.DIRECTORY_DOWNLOADS;

		File downloadDir = new File(targetDir);
		// mkdirs returns false when the folder already exists. Its result is not checked, so an
		// existing folder is simply reused.
		downloadDir.mkdirs();

		downloadIntent.putExtra(FileTransferService.EXTRA_TARGET_DIR, targetDir);
		downloadIntent.putExtra(FileTransferService.EXTRA_SHOW_NOTIFICATION, true);

		startService(downloadIntent);
	}

	public final void startDownloadQueue() {
		startService(new Intent(FileTransferService.ACTION_DOWNLOAD_QUEUE, null, this,
				FileTransferService.class));
	}

	public final CoverArtLoader getCoverArtLoader() {
		return coverArtLoader;
	}

	public final JournalStore getJournal() {
		return journal;
	}

	public static Context getAppContext() {
		return appContext;
	}

	/**
	 * The notifier is built once and reused across calls. An empty notification host leaves it
	 * built but not receiving.
	 */
	public final void startUeb() {
		if (uebNotifier == null) {
			uebNotifier = new UebNotifier(fsioClient, this);
		}

		Assert.assertNotNull(hostFsioNotification);

		if (hostFsioNotification.length() > 0) {
			uebNotifier.startReceiving();
		} else {
			AppLog.debug("SyncApplication", "UEB host not defined. UEB service not started.");
		}
	}

	public final void stopUeb() {
		if (uebNotifier == null) {
			AppLog.debug("SyncApplication", "Not stopping UEB since it is not even started.");
		} else {
			// Stops receiving but keeps the notifier. Only onUserLogout drops it, so the next
			// startUeb after a logout builds a new one.
			uebNotifier.stopReceiving();
		}
	}

	public final void startBackup() {
		AppLog.debug("SyncApplication", "startBackup");
		backupController.startBackup(this);
	}

	public final void removeUebStatesForMedia(List states) {
		if (uebNotifier != null) {
			uebNotifier.removeStatesForMedia(states);
		}
	}

	/**
	 * Clears the cached cover art, every cloud status row in the main database and the stored sync
	 * state together. This forces content to be fetched again.
	 */
	public final void clearCloudStatus() {
		coverArtLoader.clear();
		CloudStatusRegistry.clearAll(getMainDatabase());
		AppSettings.clearSyncState();
	}

	/**
	 * The schedulers are stopped first. Then the journal, the add-to state, the media and folder
	 * observers and the fsio client are reset, and the UEB notifier is dropped so the next
	 * startUeb builds a fresh one.
	 */
	public final void onUserLogout() {
		AppLog.debug("SyncApplication", "userLogout");
		stopContentSync();
		stopSyncRequest();
		journal.reset();
		AddToManager.reset();
		unregisterBackupObservers();
		unregisterBackupFolderObservers();
		fsioClient.clear();

		if (uebNotifier != null) {
			uebNotifier.stopReceiving();
			uebNotifier = null;
		}

		// With the test menu enabled, SessionCleaner is skipped, so its session cleanup does not
		// run in test setups.
		if (!testMenuEnabled) {
			SessionCleaner.clear(this);
		}

		// reset operator id
		AppSettings.setOperatorId(getString(R.string.OPERATOR_ID));
	}

	/**
	 * Stops the content sync, sync requests and UEB, and resets the journal. It then re-registers
	 * the backup controller and restarts the upload queue, the download queue and offline sync.
	 * UEB and the two schedulers stay stopped here.
	 */
	public final void onUserLogin() {
		stopContentSync();
		stopSyncRequest();
		stopUeb();
		journal.reset();
		backupController.unregister(getApplicationContext());
		backupController.register(this);
		startUploadQueue();
		startDownloadQueue();
		SyncApplication.this.startOfflineService();

		// With the Chromecast feature on, cast discovery is switched off at login.
		if (getResources().getBoolean(R.bool.BOOL_CHROMECAST_FEATURE_ON)) {
			castManager.setCastDiscoveryEnabled(false);
		}
	}

	public static boolean isTestMenuEnabled() {
		return testMenuEnabled;
	}

	public static void clearFileTransferQueue() {
		FileTransferService.cancelAll();
	}

	/**
	 * Decides in a fixed order. No active network gives ALLOW, then the Wi-Fi-only rule is
	 * checked, then roaming. Example: a roaming mobile connection with Wi-Fi-only set returns
	 * RADIO_DISABLED, not ROAMING_DISABLED.
	 */
	public static NetworkAccess getNetworkAccess() {
		ConnectivityManager cm =
				(ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

		// A missing connection also returns ALLOW, so this value alone does not tell a
		// disconnected device from an allowed one.
		if (activeNetwork == null) { // disconnected
			return NetworkAccess.ALLOW;
		}

		if (AppSettings.isWifiOnly() && activeNetwork.getType() != ConnectivityManager.TYPE_WIFI) {
			return NetworkAccess.RADIO_DISABLED;
		}

		if (activeNetwork.isRoaming() && !AppSettings.isRoamingEnabled()) {
			return NetworkAccess.ROAMING_DISABLED;
		}

		return NetworkAccess.ALLOW;
	}

	/**
	 * Toggles the offline state: a sync state of 0 becomes 1, and any other value becomes 0 with
	 * the media's offline copy removed. Example: state 0 is stored as 1, while state 1 or 2 is
	 * stored as 0 and the media is removed from OfflineMediaStore.
	 */
	public final void setMediaOffline(ContentMedia media) {
		int syncState = media.getSyncState();
		int state;

		if (syncState != 2 && syncState == 0) {
			state = 1;
		} else {
			state = 0;
			OfflineMediaStore.removeMedia(media.id);
		}

		CloudStatusRegistry.setState(media.id, state, getMainDatabase());
	}

	/**
	 * A pending entry wins over the server's starred flag until that flag matches the pending
	 * target. At that point the entry is removed, so this getter also updates starringStates.
	 */
	public final StarredState getStarredState(ContentMedia media) {
		StarredState state;
		StarredState pendingState = (StarredState) starringStates.get(media.id);

		if (pendingState != null) {
			// Example: media marked UnStarringPending that the server now reports as not starred
			// drops the entry and reads NotStarred. If the server still reports it starred, the
			// answer stays UnStarringPending.
			if (pendingState == StarredState.UnStarringPending && !media.isStarred()) {
				starringStates.remove(media.id);
				state = StarredState.NotStarred;
			} else if (pendingState == StarredState.StarringPending && media.isStarred()) {
				starringStates.remove(media.id);
				state = StarredState.Starred;
			} else {
				state = pendingState;
			}
		} else {
			if (media.isStarred()) {
				state = StarredState.Starred;
			} else {
				state = StarredState.NotStarred;
			}
		}

		return state;
	}

	/**
	 * Hidden media are skipped. If every item is hidden, the map stays empty and no request is
	 * sent.
	 */
	@SuppressWarnings("unchecked")
	public final void toggleStarred(Set media) {
		final Map mediaMap = new HashMap();

		for (Object item : media) {
			ContentMedia contentMedia = (ContentMedia) item;
			if (contentMedia.isHidden()) {
				continue;
			}

			// The new value is true when the current state is NotStarred or UnStarringPending, so
			// each call flips what the user sees. Example: Starred media with no pending entry
			// yields false and is recorded as UnStarringPending.
			final boolean newStarred = getStarredState(contentMedia)
					.equals(StarredState.UnStarringPending) || getStarredState(contentMedia)
					.equals(StarredState.NotStarred);

			mediaMap.put(contentMedia, newStarred);

			if (newStarred) {
				starringStates.put(contentMedia.id, StarredState.StarringPending);
			} else {
				starringStates.put(contentMedia.id, StarredState.UnStarringPending);
			}
		}

		// All starred changes go to the server in one StarRequest. The callback receives both the
		// per-item map and the original set.
		if (!mediaMap.isEmpty()) {
			getFsioClient()
					.send(new StarRequest(mediaMap).build(), new StarCallback(this, mediaMap, media));
		}
	}

	/**
	 * Each path change updates the cloud status registry first and then starts DeleteService,
	 * which is given no extras. The two handlers below do the same.
	 */
	public final void onPathsAdded(String[] paths) {
		CloudStatusRegistry.addPaths(paths, getMainDatabase());
		startDeleteService();
	}

	public final void onPathsRemoved(String[] paths) {
		CloudStatusRegistry.removePaths(paths, getMainDatabase());
		startDeleteService();
	}

	public final void onItemsRemoved(List items) {
		CloudStatusRegistry.removeItems(items, getMainDatabase());
		startDeleteService();
	}

	public final void startDeleteService() {
		startService(new Intent(this, DeleteService.class));
	}

	@Override
	public final void onFilesChanged(List changes) {
		// Changes that arrive before the initial sync is done are dropped, not queued.
		if (AppSettings.isInitialSyncDone()) {
			journal.applyChanges(changes);
		}
	}

	/**
	 * Checks each changed journal range against the back end before reloading all ranges. Nothing
	 * happens until the initial sync is done.
	 */
	@Override
	public final void onMetadataChanged(List changes) {
		if (!AppSettings.isInitialSyncDone()) {
			AppLog.debug("SyncApplication", "initial sync not complete yet");
		} else {
			AppLog.debug("SyncApplication", "start search for modified metadata");

			if (changes != null && changes.size() > 0) {
				Iterator it = changes.iterator();

				while (it.hasNext()) {
					JournalRange removedRange = (JournalRange) it.next();

					MetadataChecker
							.checkMetadata(removedRange, getFsioClient(), new MetadataRefreshCallback(this));
				}
			}

			// Runs whenever the initial sync is done, even when changes is null or empty.
			JournalRange.loadAll(new JournalCallback(this));
		}
	}

	@Override
	public final void onAccountChanged() {
		sendBroadcast(new Intent("com.telteno.mobile.sync.ACCOUNT_CHANGE_NOTIFICATION"));
	}

	@Override
	public final void onMetadataUpdated() {
		AppLog.debug("SyncApplication", "onMetadataUpdated");
		sendBroadcast(new Intent("com.telteno.mobile.sync.METADATA_UPDATE_PROGRESS"));
	}

	@Override
	public final void onMetadataUpdateError(int error) {
		AppLog.error("SyncApplication", "onMetadataUpdateError: " + error);
		Intent intent = new Intent("com.telteno.mobile.sync.METADATA_UPDATE_ERROR");
		intent.putExtra("com.telteno.mobile.sync.METADATA_UPDATE_ERROR_CODE", error);
		sendBroadcast(intent);
	}

	/**
	 * Sends the new app version at most while versionChanged is set, then resumes the workers and
	 * re-registers the observers, which do nothing if they are already running.
	 */
	public final void resumeApplication() {

		if (versionChanged) {
			final String deviceId = AppSettings.getDeviceId();
			AppLog.debug("SyncApplication", "updating the device version \"" + appVersion
					+ "\" to backend, deviceId: " + deviceId);
			// A device id must have more than one character. versionChanged stays set until
			// onSyncStatusChanged sees Success, so every resume before that sends the update
			// again.
			if (deviceId != null && deviceId.length() > 1) {
				syncUploader.updateDevice(appVersion, null, null);
			}
		}
		resumePausedServices();
		registerBackupObservers();
		registerBackupFolderObservers();
	}

	/**
	 * The counterpart of pauseServicesIfPossible: only workers that report being paused get
	 * resume().
	 */
	final void resumePausedServices() {
		if (pauseables.isEmpty()) {
			AppLog.debug("SyncApplication", "resumePausedServicesIfPossible called but no pauseable items.");
		} else {
			Iterator i = pauseables.iterator();

			while (i.hasNext()) {
				Pauseable pauseable = (Pauseable) i.next();

				if (pauseable.isPaused()) {
					AppLog.debug("SyncApplication", "Resuming " + pauseable.getClass().getSimpleName());
					pauseable.resume();
				}
			}
		}
	}

	/**
	 * The screen size bits are masked out of screenLayout. SCREENLAYOUT_SIZE_XLARGE is 4, so only
	 * extra-large screens count as tablets and large screens (3) do not.
	 */
	public final boolean isTablet() {
		final int screenLayoutSize = getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		AppLog.debug("SyncApplication", "Screen layoutsize: " + screenLayoutSize
				+ " tablets start from 4");

		return screenLayoutSize >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	public static boolean isCollectionsFeatureOn() {
		return collectionsFeatureOn;
	}

	/**
	 * These two report true unconditionally, unlike the resource-driven flags around them.
	 */
	public static boolean isPhotoBackupFeatureOn() {
		return true;
	}

	public static boolean isVideoBackupFeatureOn() {
		return true;
	}

	public static boolean isSmsBackupFeatureOn() {
		return smsBackupFeatureOn;
	}

	public static boolean isContactsBackupFeatureOn() {
		return contactsBackupFeatureOn;
	}

	public static boolean isBarHidingSupported() {
		return barHidingSupported;
	}

	/**
	 * A per-operator runtime setting, when present, overrides the resource flag read in onCreate.
	 * Only a null setting falls back to that flag.
	 */
	public static boolean isPurchaseFeatureOn() {

		boolean ret;
		Boolean setting = ProductSettings.isInAppPurchaseEnabled(AppSettings.getOperatorName());
		if (setting != null) {
			ret = setting;
			AppLog.debug("SyncApplication", "inapp set runtime as: " + ret);
		} else {
			ret = purchaseFeatureOn;
			AppLog.debug("SyncApplication", "no runtime setting for inapp, use local configuration");
		}
		return ret;
	}

	public static boolean isPreventDrmSharing() {
		return preventDrmSharing;
	}

	public static String getPreventSharingContentTypes() {
		return preventSharingContentTypes;
	}

	/**
	 * appContext is the Application instance itself, which is why the cast to SyncApplication
	 * works.
	 */
	public static void requestSyncIfOnline() {
		if (!NetworkState.isOffline()) {
			SyncApplication app = (SyncApplication) SyncApplication.getAppContext();
			app.startSyncRequest();
		}
	}

	@Override
	public final void onItemTimestamp(CloudItem timestampItem) {
		// The expiry notice is shown only when the item has an expiry and the gate, built from
		// EXPIRATION_NAGGING_GATES, says to nag. The last sync date is stored only when the notice
		// is shown.
		Date expiration = timestampItem.getExpiry();

		if (expiration != null) {
			Date lastSeen = new Date(timestampItem.getTimestamp());
			if (expirationGate.shouldNag(timestampItem)) {
				ExpirationNotifier.show(this, lastSeen, expiration);
				AppSettings.setLastSyncDate(lastSeen);
			}
		}
	}

	public final void startContentSync() {
		// Does nothing when content sync was off at startup, because the scheduler was never
		// built.
		if (contentSyncScheduler != null) {
			contentSyncScheduler.start();
		}
	}

	private void stopContentSync() {
		if (contentSyncScheduler != null) {
			contentSyncScheduler.stop();
		}
	}

	public final void startSyncRequest() {
		if (syncRequestScheduler != null) {
			syncRequestScheduler.start();
		}
	}

	private void stopSyncRequest() {
		if (syncRequestScheduler != null) {
			syncRequestScheduler.stop();
		}
	}

	/**
	 * Before onCreate builds the scheduler, adds and removes are ignored without any error.
	 */
	public final void addSyncStatusListener(SyncStatusListener listener) {
		if (syncRequestScheduler != null) {
			syncRequestScheduler.addListener(listener);
		}
	}

	public final void removeSyncStatusListener(SyncStatusListener listener) {
		if (syncRequestScheduler != null) {
			syncRequestScheduler.removeListener(listener);
		}
	}

	/**
	 * Each call replaces backupTask without stopping an earlier task. getContactBackupTask and
	 * hasPendingBackup then see only the newest one.
	 */
	public final ContactBackupTask startContactBackup(String source, BackupCallback callback) {
		backupTask = new ContactBackupTask(source, callback, getFsioClient());
		backupTask.start();
		return backupTask;
	}

	public final ContactBackupTask getContactBackupTask() {
		return backupTask;
	}

	public final boolean hasPendingBackup() {
		// True while the latest contact backup is running or the cloud backup collector still
		// holds pending entries.
		return (backupTask != null && backupTask.isRunning()) || (cloudBackupCollector != null
				&& cloudBackupCollector.getPending().size() > 0);
	}

	/**
	 * Replaces any earlier restore task without stopping it. The queue is shared across restores.
	 */
	public final RestoreTask startRestore(String sourceId, RestoreListener listener) {
		activeRestoreTask = new RestoreTask(this, getFsioClient(), sourceId, restoreQueue, listener);
		activeRestoreTask.start();
		return activeRestoreTask;
	}

	/**
	 * The message restore still fetching from the cloud, or null.
	 */
	public final RestoreTask getActiveRestoreTask() {
		// isRunning is checked on every call, so a finished task reads as null without the field
		// being cleared.
		return activeRestoreTask != null && activeRestoreTask.isRunning() ? activeRestoreTask : null;
	}

	public final RestoreQueue getRestoreQueue() {
		return restoreQueue;
	}

	/**
	 * False while this app holds the default SMS role outside a message restore.
	 */
	public final boolean isSmsAppRestored() {
		return BackupController.isRestoreRunning() || !ChangeDefaultSmsAppActivity.isDefaultSmsApp();
	}

	/**
	 * Stored in restoreTask, which isRestoreRunning and getRestoreTask report on. The message
	 * restore from startRestore is tracked separately.
	 */
	public final PhotoBackupTask startPhotoBackup(String source, BackupSelection item) {
		restoreTask = new PhotoBackupTask(getApplicationContext(), source, item, getFsioClient());
		restoreTask.start();
		return restoreTask;
	}

	public final PhotoBackupTask getRestoreTask() {
		return restoreTask;
	}

	public final boolean isRestoreRunning() {
		return restoreTask != null && restoreTask.isRunning();
	}

	public final void scheduleDelayedSync() {
		// 5 * 1000 is 5,000 ms. The earlier post is not removed first, so two calls within five
		// seconds run the task twice.
		mainHandler.postDelayed(delayedSyncStartTask, 5 * 1000);
	}

	private void scheduleCloudConfigRefresh() {
		// Removing any queued copy first keeps at most one refresh pending. 6 * INTERVAL_HOUR is
		// 21,600,000 ms.
		mainHandler.removeCallbacks(cloudConfigRefreshTask);
		mainHandler.postDelayed(cloudConfigRefreshTask, 6 * AlarmManager.INTERVAL_HOUR);
	}

	/**
	 * Fetches only when the feature is enabled and the last fetch is unknown or older than six
	 * hours. When the feature is off, no new refresh is posted and the chain stops.
	 */
	public final void refreshCloudConfig() {
		if (getResources().getBoolean(R.bool.BOOL_CLOUD_CONFIGURATION_ENABLED)) {
			long currentTimestamp = new Date().getTime();
			long lastTimestamp = AppSettings.getLastCloudConfigTime();

			// -1 means no fetch is recorded. Example: a fetch 7 hours ago is 25,200,000 ms, above
			// the 21,600,000 ms limit, so it fetches again; at 5 hours it only reschedules.
			if (lastTimestamp == -1 || currentTimestamp - lastTimestamp > 6 * AlarmManager.INTERVAL_HOUR) {
				// The time is stored before the fetch, so a failed fetch still waits six hours
				// before the next try.
				AppSettings.setLastCloudConfigTime(currentTimestamp);
				CloudConfigClient client =
						new CloudConfigClient(
								((SyncApplication) SyncApplication.getAppContext()).getFsioClient(),
								new CloudConfigCallback(this));

				client.fetch();
			}

			scheduleCloudConfigRefresh();
		}
	}

	/**
	 * The primary tracker uses the operator's settings when they are explicitly enabled and
	 * present. Otherwise it uses the resource settings if BOOL_TRACKING_ENABLED is set, and an
	 * explicit operator false skips primary tracking entirely.
	 */
	public final void configureTracking() {
		final String operator = AppSettings.getOperatorName();

		if (ProductSettings.isTrackingEnabled(operator) == null || ProductSettings.isTrackingEnabled(operator)) {
			if (ProductSettings.isTrackingEnabled(operator) != null && ProductSettings.isTrackingEnabled(operator)
					&& ProductSettings.hasTrackingSettings(operator)) {
				Analytics.configure(ProductSettings.getTrackingConfiguration(operator),
						ProductSettings.getTrackingRsid(operator), ProductSettings.getTrackingServer(operator));
			} else if (getResources().getBoolean(R.bool.BOOL_TRACKING_ENABLED)) {
				Analytics.configure(getResources().getString(R.string.TRACKING_CONFIGURATION),
						getResources().getString(R.string.TRACKING_RSID),
						getResources().getString(R.string.TRACKING_SERVER));
			}
		}

		// The secondary tracker is configured only when the operator explicitly enables it and
		// provides its settings. It has no resource fallback.
		if (ProductSettings.isSecondaryTrackingEnabled(operator) != null
				&& ProductSettings.isSecondaryTrackingEnabled(operator)
				&& ProductSettings.hasSecondaryTrackingSettings(operator)) {
			Analytics.configureSecondary(ProductSettings.getSecondaryTrackingId(operator),
					ProductSettings.getSecondaryTrackingServer(operator));
		}
	}

	public static long getChunkSize() {
		return partialUploadChunkSize;
	}

	public static Locale getResourceLocale() {
		// The locale holds only the language from RESOURCE_LANGUAGE, with no country.
		Locale locale = new Locale(appContext.getString(R.string.RESOURCE_LANGUAGE));
		return locale;
	}

	public static SyncHelper getSyncHelper() {
		return syncHelper;
	}

	public final String getPendingSessionId() {
		return this.pendingSessionId;
	}

	public final void setPendingSessionId(String sessionId) {
		this.pendingSessionId = sessionId;
	}

	public final CloudBackupCollector getCloudBackupCollector() {
		// Created on first request and kept afterwards. hasPendingBackup treats a collector that
		// was never created as having nothing pending.
		if (cloudBackupCollector == null) {
			cloudBackupCollector = new CloudBackupCollector();
		}

		return cloudBackupCollector;
	}

	public final CastManager getCastManager() {
		return castManager;
	}

	public final void checkBackendTimeout() {
		// Asks for the server time only while the backend client reports no connection.
		if (!backendClient.isConnected()) {
			getFsioClient().requestServerTime(new ServerTimeCallback(this));
		}
	}

	/**
	 * Polling is wanted only while read-only mode is requested and write access is missing. Any
	 * other combination cancels polling, including a true value once write access has returned.
	 */
	public final void setReadOnlyPolling(boolean value) {
		if (value && !WriteAccessState.isWriteAccess()) {
			// A check already pending is left alone, so repeated calls do not stack checks.
			if (syncCheckScheduler.isCheckPending() == false) {
				AppLog.debug("SyncApplication", "Poll for Read only -mode change.");
				syncCheckScheduler.scheduleCheck();
			}
		} else {
			AppLog.debug("SyncApplication", "Stop polling for Read only -mode change.");
			syncCheckScheduler.cancel();
		}
	}

	/**
	 * Turns off the contacts backup setting, and also the system's automatic contacts sync when an
	 * account exists and it is currently on.
	 */
	public final void disableContactSync() {
		AppSettings.setBackupEnabled(MediaType.CONTACTS, false);

		Account account = AccountLookup.find(getApplicationContext());
		if (account != null
				&& ContentResolver.getSyncAutomatically(account, ContactsContract.AUTHORITY)) {
			ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, false);
		}
	}

	public static void disableSmsSync() {
		AppSettings.setBackupEnabled(MediaType.SMS, false);
	}

	/**
	 * Only a Success status clears versionChanged. Other statuses are just logged.
	 */
	@Override
	public final void onSyncStatusChanged(SyncStatus status) {
		AppLog.debug("SyncApplication", "Synchronization time updated, status: " + status);
		if (status == SyncStatus.Success && versionChanged) {
			AppLog.debug("SyncApplication", "app version sent successfully");
			versionChanged = false;
		}
	}

	public static boolean mainActivityActive = false;

	public static final String WRITE_ACCESS_RESTORED_ACTION = "com.telteno.mobile.sync.WRITE_ACCESS_RESTORED";
	public static final String READ_ONLY_ACTION = "com.telteno.mobile.sync.READ_ONLY";

	private MainActivity mainActivity;
	private final SessionManager sessionManager = new SessionManager(this);
	private final SettingsStore settingsStore = new SettingsStore(this);
	private static final StatusNotifier notifier = new StatusNotifier();
	private static final MediaLoader mediaLoader = new MediaLoader();
	private Object lastError;

	/**
	 * getInstance and getContext return the same Application as getAppContext, and all three are
	 * null before onCreate has run.
	 */
	public static Context getInstance() {
		return appContext;
	}

	public static Context getContext() {
		return appContext;
	}

	/**
	 * The getters and setters from here on delegate to the methods above, so their rules and
	 * failures are the same.
	 */
	public final SQLiteDatabase getDatabase() {
		return getMainDatabase();
	}

	public final JournalStore getJournalUpdater() {
		return journal;
	}

	public static MetadataManager getMetadataUpdater() {
		return metadataManager;
	}

	public static boolean isDebugMenuEnabled() {
		return testMenuEnabled;
	}

	public static boolean isAutoHideBarsEnabled() {
		return barHidingSupported;
	}

	public static boolean isCollectionsEnabled() {
		return collectionsFeatureOn;
	}

	public static boolean isInAppPurchaseSupported() {
		// Goes through the runtime operator setting first, like isPurchaseFeatureOn.
		return isPurchaseFeatureOn();
	}

	/**
	 * Group spaces can be created only while online with write access.
	 */
	public static boolean isGroupSpacesAllowed() {
		return !NetworkState.isOffline() && WriteAccessState.isWriteAccess();
	}

	public static void onCollectionsMenuShown() {
		AppLog.debug("SyncApplication", "collections menu shown");
	}

	public final FsioClient getApiClient() {
		return getFsioClient();
	}

	public final FsioClient getClient() {
		return getFsioClient();
	}

	public final FsioClient getBatchExecutor() {
		return getFsioClient();
	}

	public static MediaLoader getMediaLoader() {
		return mediaLoader;
	}

	public static StatusNotifier getNotifier() {
		return notifier;
	}

	public final SettingsStore getSettingsStore() {
		return settingsStore;
	}

	public final SessionManager getSessionManager() {
		return sessionManager;
	}

	public final void setReadOnly(boolean readOnly) {
		setReadOnlyPolling(readOnly);
	}

	public final void clearCache() {
		clearCloudStatus();
	}

	/**
	 * Runs the complete logout sequence, not only a session reset.
	 */
	public final void resetSession() {
		onUserLogout();
	}

	public final void pauseUebSession() {
		stopUeb();
	}

	public final void resumeUebSession() {
		startUeb();
	}

	/**
	 * Started by the main screen each time it comes to the front.
	 */
	public final void startServices() {
		resumeApplication();
		startUeb();
		startSyncRequest();
		startContentSync();
	}

	/**
	 * The device session follows the device chosen at setup, which can change after onCreate.
	 */
	public static void ensureInitialized() {
		// Throws NullPointerException after onTerminate, because fsioApi is nulled there.
		SyncApplication app = (SyncApplication) appContext;
		app.fsioApi.getDeviceSession().setDeviceId(AppSettings.getDeviceId());
	}

	final void registerActivity(MainActivity activity) {
		mainActivity = activity;
	}

	/**
	 * Only the activity currently registered can clear the field, so a late call from an older
	 * activity does not drop a newer one.
	 */
	final void unregisterActivity(MainActivity activity) {
		if (mainActivity == activity) {
			mainActivity = null;
		}
	}

	final MainActivity getMainActivity() {
		return mainActivity;
	}

	/**
	 * Asks the back end whether the account's subscription is still valid. The answer goes to the
	 * main screen that is registered at that time.
	 */
	public final void checkSubscription() {
		getFsioClient().checkSubscription(new SubscriptionCheckListener() {
			@Override
			public void onSubscriptionValidity(boolean valid) {
				// mainActivity is read when the answer arrives, so no screen is told if none is
				// registered at that time.
				if (mainActivity != null) {
					mainActivity.onSubscriptionValidity(valid);
				}
			}
		});
	}

	public final void setLastError(Object error) {
		lastError = error;
	}

	/**
	 * Tells the screens that the sync state changed.
	 */
	public final void updateSyncStatus() {
		sendBroadcast(new Intent("sync.broadcast.servicestate.backup"));
	}

	public static void notifyJournalUpdated() {
		// Static and built on appContext, so it needs onCreate to have run.
		appContext.sendBroadcast(new Intent("sync.action.cache.changed"));
	}

	/**
	 * With the journal in place, the metadata of its items and the offline content are brought up
	 * to date.
	 */
	public final void onJournalReady() {
		metadataManager.start();
		startOfflineService();
	}

	public final void resumeBackup() {
		// The backup worker is resumed only if it is paused and network access is ALLOW.
		// startBackup is called either way.
		if (backupWorker.isPaused() && getNetworkAccess() == NetworkAccess.ALLOW) {
			backupWorker.resume();
		}
		startBackup();
	}

	/**
	 * Runs off the main thread at logout: drops the cached cloud state and the queued transfers.
	 */
	public final void clearLocalData() {
		clearFileTransferQueue();
		clearCloudStatus();
		// Clearing the pending star states lets the server's starred flags show directly again.
		starringStates.clear();
	}

	/**
	 * Unlike clearLocalData, this keeps the transfer queue and the cloud status. Only the journal
	 * and the pending star states are reset.
	 */
	public final void resetLocalData() {
		journal.reset();
		starringStates.clear();
	}

}
