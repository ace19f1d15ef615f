package com.telteno.mobile.sync;

import java.util.List;

/**
 * Receives the journal ranges after a metadata change and brings the journal up to date.
 */
final class JournalCallback implements com.telteno.mobile.sync.journal.JournalRange.LoadCallback {
	final SyncApplication application;

	JournalCallback(SyncApplication application) {
		this.application = application;
	}

	@Override
	public final void onRangesLoaded(List ranges) {
		if (ranges != null && !ranges.isEmpty()) {
			application.getJournal().requestUpdate();
		}
	}
}
