/*
 * Decides the downloader's next step after a page of entries has been written to the cache. While
 * the current range has entries below its max id, it requests the next page after the last
 * received id. Otherwise it stores a sync token on the range and starts the next pending range,
 * loading the range list first if none is loaded. When no range is left, it marks the journal
 * synced and reports the finish. Once the downloader is cancelled, nothing is done.
 */
package com.telteno.mobile.sync.journal;

import com.telteno.mobile.backend.fsio.FsioIds;
import com.telteno.mobile.sync.util.AppLog;
import com.telteno.mobile.sync.util.AppSettings;

import java.util.List;

final class CacheUpdateHandler implements JournalCacheCallback {

	/**
	 * Upper bound of the current range; when it is null, paging for this range ends.
	 */
	final Long maxJournalId;
	final List entries;
	final JournalRange range;

	final JournalDownloader downloader;

	CacheUpdateHandler(
			final JournalDownloader downloader, final Long maxJournalId, final List entries,
			final JournalRange range) {
		this.downloader = downloader;
		this.maxJournalId = maxJournalId;
		this.entries = entries;
		this.range = range;
	}

	@Override
	public final void onError(Exception error) {
		if (!downloader.cancelled) {
			AppLog.error("InitialJournalDownloader", "onError: " + AppLog.formatException(error));
			downloader.listener.onError(error);
		}
	}

	@Override
	public final void onSuccess() {
		if (!downloader.cancelled) {
			AppLog.debug("InitialJournalDownloader",
					"onCacheUpdateCompleted, last received: "
							+ downloader.lastReceivedId + " next max: " + maxJournalId
							+ " empty: " + entries.isEmpty());
			Long lt;
			Long gt;

			// Example: last received 41 and max 50 gives 42 < 50, so another page is requested
			// after 41. An empty page stops paging even below the max.
			if (this.maxJournalId != null && this.downloader.lastReceivedId + 1 < this.maxJournalId
					&& !entries.isEmpty()) {
				this.downloader.listener.onProgress(this.downloader.processedCount,
						this.downloader.initialJournalId);
				this.downloader.startRequest(this.downloader.lastReceivedId,
						this.maxJournalId, this.range);
			} else {
				String token = downloader.continuationToken;
				if (token == null) {
					token = FsioIds.createToken();
				}
				this.range.setSyncToken(token);

				if (downloader.pendingRanges == null) {
					JournalRange.resetRanges();
					JournalRange.loadRanges(new JournalPageHandler(this.downloader));
				} else {
					if (this.downloader.pendingRanges.size() > downloader.rangeIndex) {
						if (downloader.rangeIndex == 0) {
							this.downloader.listener
									.onProgress(this.downloader.processedCount,
											this.downloader.initialJournalId);
						}
						JournalRange nextRange = (JournalRange) this.downloader.pendingRanges
								.get(downloader.rangeIndex);
						downloader.rangeIndex++;

						gt = nextRange.getGreaterThan();
						lt = nextRange.getLessThan();

						downloader.lastReceivedId = 0;
						AppLog.debug("InitialJournalDownloader",
								"start context " + nextRange.getContextName()
										+ ", gt: " + gt + ", lt: " + lt);

						// A start of -1 or 0 clears both bounds, so the range is requested with
						// neither.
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
	}
}
