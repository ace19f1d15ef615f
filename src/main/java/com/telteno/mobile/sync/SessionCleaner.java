package com.telteno.mobile.sync;

import com.telteno.mobile.sync.util.AppLog;
import com.telteno.mobile.sync.util.AppSettings;

/**
 * Forgets the signed-in user: credentials, session, device and sync state.
 */
final class SessionCleaner {
	private SessionCleaner() {
	}

	static void clear(SyncApplication application) {
		AppLog.debug("SessionCleaner", "clearing session");
		AppSettings.clearCredentials();
		AppSettings.setSetupCompleted(false);
		AppSettings.setDeviceId("");
		AppSettings.setDeviceName("");
		AppSettings.clearSyncState();
		application.setPendingSessionId(null);
	}
}
