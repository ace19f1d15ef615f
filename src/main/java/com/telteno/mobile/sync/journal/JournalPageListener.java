package com.telteno.mobile.sync.journal;

import java.util.List;

/**
 * Receives the journal ranges to download after the ME journal.
 */
public interface JournalPageListener {
	void onPageLoaded(List ranges, long initialJournalId);
}
