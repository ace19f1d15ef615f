package com.telteno.mobile.sync;

/**
 * The six-hourly timer task of the cloud configuration.
 */
final class CloudConfigRefresh implements Runnable {
	final SyncApplication application;

	CloudConfigRefresh(SyncApplication application) {
		this.application = application;
	}

	@Override
	public final void run() {
		application.refreshCloudConfig();
	}
}
