/*
 * Tracks connectivity changes and broadcasts OFFLINE_STATE_CHANGED only when the offline state
 * flips.
 */
package com.telteno.mobile.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.telteno.mobile.sync.offline.NetworkState;

/**
 * Keeps NetworkState current and tells the screens when the app goes offline or online.
 */
final class ConnectivityBroadcastReceiver extends BroadcastReceiver {
	static final String OFFLINE_STATE_CHANGED =
			"com.telteno.mobile.sync.offline.OfflineState.OFFLINE_STATE_CHANGED";

	/**
	 * NetworkState is refreshed before registering, so the first broadcast compares against the
	 * current state rather than an unset one.
	 */
	static void register(Context context) {
		NetworkState.update(context);
		context.registerReceiver(new ConnectivityBroadcastReceiver(),
				new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// The state is read before update. Offline to offline, or online to online, sends nothing,
		// and only a change in either direction broadcasts.
		boolean wasOffline = NetworkState.isOffline();
		NetworkState.update(context);
		if (wasOffline != NetworkState.isOffline()) {
			context.sendBroadcast(new Intent(OFFLINE_STATE_CHANGED));
		}
	}
}
