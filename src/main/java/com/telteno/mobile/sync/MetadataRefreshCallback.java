package com.telteno.mobile.sync;

import java.util.Set;

/**
 * Passes the items whose metadata changed on to the metadata updater.
 */
final class MetadataRefreshCallback implements com.telteno.mobile.sync.check.MetadataChecker.Callback {
	final SyncApplication application;

	MetadataRefreshCallback(SyncApplication application) {
		this.application = application;
	}

	@Override
	public final void onChangedItems(Set items) {
		if (items != null && !items.isEmpty()) {
			SyncApplication.refreshMetadata(items);
		}
	}
}
