package com.telteno.mobile.sync;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.telteno.mobile.backend.fsio.FileOption;
import com.telteno.mobile.sync.util.AppLog;

/**
 * Signs the user out from the main screen and tells whether a sign-in is running.
 */
public final class SessionManager {
	private final SyncApplication application;
	private boolean loginInProgress;

	SessionManager(SyncApplication application) {
		this.application = application;
	}

	public final boolean isLoginInProgress() {
		return loginInProgress;
	}

	final void setLoginInProgress(boolean loginInProgress) {
		this.loginInProgress = loginInProgress;
	}

	/**
	 * Logs out through the main screen, which is then finished and replaced by the sign-in.
	 */
	public final void logout() {
		FragmentActivity activity = application.getMainActivity();
		if (activity != null) {
			LogoutHelper.logout(activity);
		} else {
			application.onUserLogout();
		}
	}

	public final void handle(Activity activity, FileOption fileOption) {
		AppLog.debug("SessionManager", "file option " + fileOption + " from " + activity);
	}
}
