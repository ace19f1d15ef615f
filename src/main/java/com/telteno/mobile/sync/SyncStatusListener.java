package com.telteno.mobile.sync;

import com.telteno.mobile.backend.fsio.sync.SyncStatus;

/**
 * Told about the outcome of each scheduled sync request.
 */
public interface SyncStatusListener {
	void onSyncStatusChanged(SyncStatus status);
}
