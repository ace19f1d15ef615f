/*
 * Handles two filters in one receiver. On a connectivity change it asks SyncApplication for the
 * current NetworkAccess, resumes paused services only on ALLOW, and pauses them otherwise. Every
 * other action is treated as a change of storage.
 */
package com.telteno.mobile.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.telteno.mobile.sync.util.AppLog;

/**
 * Pauses the transfer workers when the network policy forbids transfers and resumes them when it
 * allows them again. A change of external storage moves the local cache.
 */
final class NetworkReceiver extends BroadcastReceiver {
	private final SyncApplication application;

	NetworkReceiver(SyncApplication application) {
		this.application = application;
	}

	static IntentFilter getNetworkFilter() {
		return new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
	}

	static IntentFilter getStorageFilter() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_EJECT);
		// Media broadcasts carry a file: URI, and without this data scheme the filter would match
		// none of them.
		filter.addDataScheme("file");
		return filter;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			NetworkAccess access = SyncApplication.getNetworkAccess();
			AppLog.debug("NetworkReceiver", "network access: " + access);
			if (access == NetworkAccess.ALLOW) {
				application.resumePausedServices();
			} else {
				application.pauseServicesIfPossible();
			}
		} else {
			// Reached by any action other than a connectivity change, such as the mount, unmount
			// and eject actions of getStorageFilter.
			application.onExternalStorageChanged();
		}
	}
}
