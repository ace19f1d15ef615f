/*
 * requestUpdate starts a JournalDownloader with this object as its listener; each callback turns
 * an outcome into a JSONObject holding KEY_COMPLETION_CODE plus extra keys, and
 * JsonResultCallback.publish hands it on. The downloader field is set by requestUpdate and cleared
 * by finish or reset, and a request made while it is set only raises updatePending, so any number
 * of such requests yield one follow-up download started from finish. onProgress publishes without
 * ending the run; onFinished, onFailure and onError all end it through finish.
 */
package com.telteno.mobile.sync.journal;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;

import com.telteno.mobile.backend.client.FsioClient;
import com.telteno.mobile.backend.fsio.FsioFailureResponse;
import com.telteno.mobile.sync.util.AppLog;
import com.telteno.mobile.sync.util.AppSettings;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The journal updater: runs one journal download at a time and reports its course as the
 * progress JSON that MainActivity.handleJournalProgress reads.
 */
public final class JournalStore implements JournalListener {
	private static final String TAG = "JournalStore";

	static final String KEY_COMPLETION_CODE = "com.telteno.mobile.sync.journalupdater.FILELIST_ACTION_COMPLETION_CODE";
	static final String KEY_DOWNLOADED = "com.telteno.mobile.sync.journalupdater.FILELIST_ACTION_DOWNLOADED";
	static final String KEY_TOTAL = "com.telteno.mobile.sync.journalupdater.FILELIST_ACTION_TOTAL";
	static final String KEY_HTTP_ERROR = "com.telteno.mobile.sync.journalupdater.FILELIST_HTTP_ERROR";

	static final int STATUS_DONE_UPDATE = 1;
	static final int STATUS_DONE_NO_UPDATE = 2;
	static final int STATUS_AUTHENTICATION_ERROR = 4;
	static final int STATUS_STORAGE_FAILED = 5;
	static final int STATUS_HTTP_ERROR = 6;
	static final int STATUS_PROGRESS = 7;
	static final int STATUS_INITIAL_SYNC_COMPLETED = 8;
	static final int STATUS_CACHE_FULL = 10;
	static final int STATUS_DEVICE_REMOVED = 11;

	private final FsioClient client;
	private final SQLiteDatabase database;
	private JournalDownloader downloader;
	private boolean updatePending;
	/**
	 * Captured when a download starts, so onFinished reports the run by the sync state it began
	 * in.
	 */
	private boolean initialSync;

	public JournalStore(FsioClient client, SQLiteDatabase database) {
		this.client = client;
		this.database = database;
	}

	/**
	 * Starts a download, or queues one more after the running one.
	 */
	public final void requestUpdate() {
		// Repeated requests during a run only set the same flag, so they collapse into a single
		// follow-up download.
		if (downloader != null) {
			updatePending = true;
			return;
		}
		// Read before the downloader exists, so the first run after sign-in is flagged as the
		// initial sync.
		initialSync = !AppSettings.isInitialSyncDone();
		AppLog.debug(TAG, "requestUpdate, initial: " + initialSync);
		downloader = new JournalDownloader(this, client, database);
		downloader.start();
	}

	/**
	 * Stops the running download and forgets the queued one and the loaded ranges.
	 */
	public final void reset() {
		updatePending = false;
		if (downloader != null) {
			downloader.cancel();
			downloader = null;
		}
		// Also drops the cached group-space list, so the next download reads the group spaces from
		// the cache again.
		JournalRange.resetRanges();
	}

	/**
	 * The given ranges changed on the server.
	 */
	public final void applyChanges(List ranges) {
		AppLog.debug(TAG, "changes in " + ranges);
		// The ranges are only logged; any change, however many ranges it names, starts or queues
		// one whole download.
		requestUpdate();
	}

	@Override
	public final void onProgress(long processed, long total) {
		// For 30 of 120 entries the published JSON holds completion code 7, downloaded 30 and
		// total 120; the run goes on, so finish is not called.
		JSONObject progress = report(STATUS_PROGRESS);
		put(progress, KEY_DOWNLOADED, processed);
		put(progress, KEY_TOTAL, total);
		JsonResultCallback.publish(progress);
	}

	@Override
	public final void onFinished(boolean success, boolean updatesReceived) {
		int code;
		// An initial sync reports code 8 whether or not updates came, and marks the initial sync
		// done so later runs report 1 or 2.
		if (initialSync) {
			AppSettings.setInitialSyncDone(true);
			code = STATUS_INITIAL_SYNC_COMPLETED;
		} else {
			code = updatesReceived ? STATUS_DONE_UPDATE : STATUS_DONE_NO_UPDATE;
		}
		finish(report(code));
	}

	@Override
	public final void onFailure(String reason, int errorCode) {
		AppLog.warn(TAG, "journal failed: " + reason + " (" + errorCode + ")");
		// Not-signed-in and bad-credentials failures report code 4 with no HTTP key; any other
		// failure reports code 6 with the error code under KEY_HTTP_ERROR.
		if (errorCode == FsioFailureResponse.ERROR_NOT_SIGNED_IN || errorCode == FsioFailureResponse.ERROR_BAD_CREDENTIALS) {
			finish(report(STATUS_AUTHENTICATION_ERROR));
		} else {
			JSONObject progress = report(STATUS_HTTP_ERROR);
			put(progress, KEY_HTTP_ERROR, errorCode);
			finish(progress);
		}
	}

	@Override
	public final void onError(Exception error) {
		int code;
		// Any exception other than these two is reported as a storage failure with code 5.
		if (error instanceof IllegalStateException) {
			// The journal deleted this device.
			code = STATUS_DEVICE_REMOVED;
		} else if (error instanceof SQLiteFullException) {
			code = STATUS_CACHE_FULL;
		} else {
			code = STATUS_STORAGE_FAILED;
		}
		finish(report(code));
	}

	private void finish(JSONObject progress) {
		// Cleared before the queued request runs, or requestUpdate would still see a downloader
		// and only queue again instead of starting.
		downloader = null;
		JsonResultCallback.publish(progress);
		if (updatePending) {
			updatePending = false;
			requestUpdate();
		}
	}

	private static JSONObject report(int code) {
		// Every report starts from the completion code alone; callers add any further keys before
		// publishing.
		JSONObject progress = new JSONObject();
		put(progress, KEY_COMPLETION_CODE, code);
		return progress;
	}

	private static void put(JSONObject progress, String key, long value) {
		// A failed put is logged and that key is left out of the published JSON.
		try {
			progress.put(key, value);
		} catch (JSONException e) {
			AppLog.error(TAG, "progress: " + e);
		}
	}
}
