package com.telteno.mobile.sync;

/**
 * The operator settings held for the app; refresh fetches them again when they are due.
 */
public final class SettingsStore {
	private final SyncApplication application;

	SettingsStore(SyncApplication application) {
		this.application = application;
	}

	public final void refresh() {
		application.refreshCloudConfig();
	}
}
