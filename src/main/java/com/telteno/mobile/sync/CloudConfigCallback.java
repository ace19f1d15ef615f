/*
 * Callback for the cloud configuration fetch. On success it stores the settings and then
 * configures tracking; on failure it only logs.
 */
package com.telteno.mobile.sync;

import com.telteno.mobile.sync.cloudconfiguration.CloudConfigClient;
import com.telteno.mobile.sync.util.AppLog;
import com.telteno.mobile.sync.util.ProductSettings;

import org.json.JSONObject;

/**
 * Stores the fetched operator settings, then applies the tracking configuration they carry.
 */
final class CloudConfigCallback implements CloudConfigClient.Callback {
	final SyncApplication application;

	CloudConfigCallback(SyncApplication application) {
		this.application = application;
	}

	@Override
	public final void onConfigReceived(JSONObject config) {
		// Settings are stored before configureTracking runs.
		ProductSettings.store(config);
		application.configureTracking();
	}

	@Override
	public final void onConfigFailed(int status) {
		// No retry is started here, and the status code is only written to the log.
		AppLog.warn("CloudConfigCallback", "Cloud configuration not fetched, status " + status);
	}
}
