package com.telteno.mobile.sync.journal;

import com.telteno.mobile.sync.LogoutHelper;
import com.telteno.mobile.sync.MainActivity;
import com.telteno.mobile.sync.util.AppLog;

/**
 * The journal was refused for the session: the user signs in again.
 */
public final class JournalErrorHandler {
	public final void handle(MainActivity activity) {
		AppLog.warn("JournalErrorHandler", "journal refused, signing out");
		LogoutHelper.logout(activity);
	}
}
