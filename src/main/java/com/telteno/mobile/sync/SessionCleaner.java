/*
 * Removes the signed-in user's system account when AccountLookup finds one, then clears the stored
 * credentials, the setup flag, the device id and name, the sync state and the application's
 * pending session id.
 */
package com.telteno.mobile.sync;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.telteno.mobile.sync.backup.AccountLookup;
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
		Account account = AccountLookup.find(application);
		// A missing account is skipped; the stored settings are cleared either way.
		if (account != null) {
			AccountManager.get(application).removeAccountExplicitly(account);
		}
		AppSettings.clearCredentials();
		AppSettings.setSetupCompleted(false);
		// Together with the cleared setup flag, this makes StartupActivity send a signed-in user
		// to device setup again.
		AppSettings.setDeviceId("");
		AppSettings.setDeviceName("");
		AppSettings.clearSyncState();
		application.setPendingSessionId(null);
	}
}
