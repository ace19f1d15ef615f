/*
 * Receives the loaded list of journal ranges and stores it on the downloader, resetting the
 * progress counters. It then starts the next pending range, or marks the journal synced and
 * reports a successful finish when none is left. A null list triggers a fresh load with a new
 * handler.
 */
package com.telteno.mobile.sync.journal;

import com.telteno.mobile.sync.util.AppLog;
import com.telteno.mobile.sync.util.AppSettings;

import java.util.List;

final class JournalPageHandler implements JournalPageListener {
	final JournalDownloader downloader;

	JournalPageHandler(final JournalDownloader downloader) {
		this.downloader = downloader;
	}

	@Override
	public final void onPageLoaded(List ranges, long initialJournalId) {
		// A list that arrives after cancel is ignored, so no request starts.
		if (downloader.cancelled) {
			return;
		}
		downloader.pendingRanges = ranges;
		downloader.processedCount = 0;
		downloader.initialJournalId = initialJournalId;
		Long lt;
		Long gt;

		if (downloader.pendingRanges == null) {
			JournalRange.resetRanges();
			JournalRange.loadRanges(new JournalPageHandler(downloader));
		} else {
			if (downloader.pendingRanges.size() > downloader.rangeIndex) {
				if (downloader.rangeIndex == 0) {
					downloader.listener.onProgress(downloader.processedCount,
							downloader.initialJournalId);
				}
				JournalRange nextRange = (JournalRange) downloader.pendingRanges
						.get(downloader.rangeIndex);
				downloader.rangeIndex++;

				gt = nextRange.getGreaterThan();
				lt = nextRange.getLessThan();

				// Reset so that the paging check in CacheUpdateHandler compares against this range
				// only.
				downloader.lastReceivedId = 0;
				AppLog.debug("InitialJournalDownloader",
						"start context " + nextRange.getContextName() + ", gt: "
								+ gt + ", lt: " + lt);

				if (gt == -1 || gt == 0) {
					AppLog.debug("InitialJournalDownloader",
							"cleared lt and gt counters.");
					lt = null;
					gt = null;
				}

				downloader.startRequest(gt, lt, nextRange);
			} else {
				AppSettings.markJournalSynced();
				downloader.listener.onFinished(true,
						downloader.updatesReceived);
			}
		}
	}

}
