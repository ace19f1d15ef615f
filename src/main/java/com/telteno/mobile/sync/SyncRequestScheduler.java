/*
 * Repeats a sync check on the main looper. start posts the first run, and each run sends a
 * SyncCheckRequest and schedules the next one after interval milliseconds while started is true.
 * Each answer becomes Success or Failure; on success the application's journal is asked to update,
 * and the status goes to a snapshot of the listeners. stop clears the flag and removes the queued
 * run, so no further request is sent.
 */
package com.telteno.mobile.sync;

import android.os.Handler;
import android.os.Looper;

import com.telteno.mobile.backend.client.FsioClient;
import com.telteno.mobile.backend.fsio.SyncCheckRequest;
import com.telteno.mobile.backend.fsio.sync.SyncStatus;
import com.telteno.mobile.backend.request.BackendResponse;
import com.telteno.mobile.backend.request.TransferListener;
import com.telteno.mobile.sync.util.AppLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the back end for changes at a fixed interval while started. A successful answer brings the
 * journal up to date; every answer is passed to the status listeners.
 */
public final class SyncRequestScheduler implements Runnable, TransferListener {
	private final FsioClient client;
	private final long interval;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List listeners = new ArrayList();
	/**
	 * Keeps start from posting a second loop, which would double the request rate.
	 */
	private boolean started;

	public SyncRequestScheduler(FsioClient client, long interval) {
		this.client = client;
		this.interval = interval;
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

	public final synchronized void addListener(SyncStatusListener listener) {
		// Duplicates are ignored, so each listener is told once per answer.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public final synchronized void removeListener(SyncStatusListener listener) {
		listeners.remove(listener);
	}

	@Override
	public final void run() {
		if (started) {
			AppLog.debug("SyncRequestScheduler", "sync request");
			client.send(new SyncCheckRequest(), this);
			// The next run is scheduled right after sending, not after the answer, so requests
			// keep a fixed pace even when answers are slow; an interval of 60000 sends one request
			// a minute.
			handler.postDelayed(this, interval);
		}
	}

	@Override
	public final void handleResponse(BackendResponse response) {
		SyncStatus status = response.isSuccessful() ? SyncStatus.Success : SyncStatus.Failure;
		if (status == SyncStatus.Success) {
			((SyncApplication) SyncApplication.getAppContext()).getJournal().requestUpdate();
		}
		Object[] current;
		synchronized (this) {
			// Listeners are copied under the lock and called outside it, so a listener can add or
			// remove listeners during its callback without disturbing the loop.
			current = listeners.toArray();
		}
		for (Object listener : current) {
			((SyncStatusListener) listener).onSyncStatusChanged(status);
		}
	}
}
