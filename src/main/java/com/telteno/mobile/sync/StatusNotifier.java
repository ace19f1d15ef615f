/*
 * Cancels the notification posted under NOTIFICATION_ID through the system notification manager,
 * using the application context so no activity is needed.
 */
package com.telteno.mobile.sync;

import android.app.NotificationManager;
import android.content.Context;

/**
 * The status notification of the metadata updater.
 */
public final class StatusNotifier {
	/**
	 * The code that posts the notification must use this same id for dismiss to remove it.
	 */
	static final int NOTIFICATION_ID = 0x5e7a;

	public final void dismiss() {
		NotificationManager manager = (NotificationManager) SyncApplication.getAppContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(NOTIFICATION_ID);
	}
}
