package com.telteno.mobile.sync;

import android.os.Handler;
import android.os.Looper;

import com.telteno.mobile.backend.client.FsioClient;

/**
 * Keeps the offline content in step with the cloud: starts an offline sync at once and then every
 * hour while started.
 */
public final class ContentSyncScheduler implements Runnable {
	private static final long INTERVAL = 60 * 60 * 1000L;
	private final FsioClient client;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean started;

	public ContentSyncScheduler(FsioClient client) {
		this.client = client;
	}

	public final void start() {
		if (!started) {
			started = true;
			handler.post(this);
		}
	}

	public final void stop() {
		started = false;
		handler.removeCallbacks(this);
	}

	@Override
	public final void run() {
		if (started) {
			((SyncApplication) SyncApplication.getAppContext()).startOfflineService();
			handler.postDelayed(this, INTERVAL);
		}
	}
}
