/*
 * Drives a journal download. start requests the personal range after the last stored journal id,
 * and each page is written to the cache by a JournalCacheWriter. The handlers created here then
 * request further pages or ranges. Its package-private fields are the state those handlers share,
 * and cancel stops later callbacks and aborts the request in flight.
 */
package com.telteno.mobile.sync.journal;

import android.database.sqlite.SQLiteDatabase;

import com.telteno.mobile.backend.client.FsioClient;
import com.telteno.mobile.backend.fsio.journal.FsioJournalResponse;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.util.AppLog;
import com.telteno.mobile.sync.util.AppSettings;

import java.util.List;

public final class JournalDownloader implements JournalControl {
	protected final JournalListener listener;
	protected final FsioClient backend;
	protected final SQLiteDatabase database;

	/**
	 * Sync token from the latest page, stored on the range when its paging ends.
	 */
	String continuationToken;
	long lastReceivedId;
	boolean updatesReceived;
	boolean cancelled;
	long processedCount = 0L;
	long initialJournalId = 0L;
	private JournalCacheWriter cacheWriter;
	private FsioJournalResponse request;
	int rangeIndex;
	List pendingRanges;

	@Override
	public final void start() {
		JournalRange range = new JournalRange(JournalScope.ME, null);
		listener.onProgress(this.processedCount, 0L);
		Long gt = AppSettings.getLastJournalId();
		Long lt = range.getLessThan();
		AppLog.debug("InitialJournalDownloader", "start, gt: " + gt
				+ ", lt: " + lt);

		// A stored id of -1 or 0 clears both bounds, so the journal is requested without limits.
		if (gt == -1 || gt == 0) {
			AppLog.debug("InitialJournalDownloader", "cleared lt and gt counters.");
			lt = null;
			gt = null;
		}

		startRequest(gt, lt, range);
	}

	void startRequest(Long gt, Long lt, JournalRange range) {
		SyncApplication.ensureInitialized();
		// The request is kept so that cancel can abort it.
		this.request = new FsioJournalResponse(gt, lt, true, range.getPath(),
				range.getPath(), range.getContextName());
		this.backend.send(request,
				new JournalResponseHandler(this, lt, range));
	}

	@Override
	public final void cancel() {
		cancelled = true;
		if (request != null) {
			backend.cancel(request);
		}
	}

	public JournalDownloader(JournalListener listener, FsioClient backend,
			SQLiteDatabase database) {
		AppLog.debug("InitialJournalDownloader", "construct");
		this.listener = listener;
		this.backend = backend;
		this.database = database;
	}

	public final void processBatch(List journalEntries, Long lt,
			JournalRange range) {
		cacheWriter = new JournalCacheWriter(new CacheUpdateHandler(this,
				lt, journalEntries, range), this.database, range);
		// The write carries the highest id received so far, which becomes the range's last id once
		// the write commits.
		cacheWriter.writeAsync(journalEntries, lastReceivedId, range);
	}
}
