package com.telteno.mobile.sync;

import com.telteno.mobile.backend.request.BackendResponse;
import com.telteno.mobile.backend.request.TransferListener;
import com.telteno.mobile.sync.util.AppLog;

/**
 * Answer to the server time request that checks whether the back end is reachable again.
 */
final class ServerTimeCallback implements TransferListener {
	final SyncApplication application;

	ServerTimeCallback(SyncApplication application) {
		this.application = application;
	}

	@Override
	public final void handleResponse(BackendResponse response) {
		if (response.isSuccessful()) {
			AppLog.debug("ServerTimeCallback", "Back end reachable");
			SyncApplication.requestSyncIfOnline();
		} else {
			AppLog.warn("ServerTimeCallback", "Back end not reachable");
		}
	}
}
