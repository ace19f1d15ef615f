package com.telteno.mobile.sync;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.request.BackendResponse;
import com.telteno.mobile.backend.request.TransferListener;
import com.telteno.mobile.sync.util.AppLog;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Result of a star request. On failure the pending states are dropped, so the items show their
 * stored star again; either way the items are refreshed.
 */
final class StarCallback implements TransferListener {
	final SyncApplication application;
	final Map requested;
	final Set media;

	StarCallback(SyncApplication application, Map requested, Set media) {
		this.application = application;
		this.requested = requested;
		this.media = media;
	}

	@Override
	public final void handleResponse(BackendResponse response) {
		if (!response.isSuccessful()) {
			AppLog.warn("StarCallback", "Star request failed");
			Iterator i = requested.keySet().iterator();
			while (i.hasNext()) {
				application.starringStates.remove(((ContentMedia) i.next()).id);
			}
		}
		SyncApplication.refreshMetadata(media);
	}
}
