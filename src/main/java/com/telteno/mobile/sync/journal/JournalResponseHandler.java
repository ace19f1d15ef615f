/*
 * Handles one journal page response for a range. A successful page adds to the downloader's
 * counters, raises its last received id, keeps the sync token and records the range max from the
 * first page. It then hands the entries to processBatch. A failure on the personal range ends the
 * download through onFailure, while on any other range the next pending range starts, or the
 * download finishes when none is left.
 */
package com.telteno.mobile.sync.journal;

import com.telteno.mobile.backend.fsio.FsioFailureResponse;
import com.telteno.mobile.backend.fsio.journal.FsioJournalPage;
import com.telteno.mobile.backend.fsio.journal.FsioJournalResponse;
import com.telteno.mobile.backend.request.BackendResponse;
import com.telteno.mobile.backend.request.TransferListener;
import com.telteno.mobile.sync.util.AppLog;
import com.telteno.mobile.sync.util.AppSettings;

import java.util.List;

final class JournalResponseHandler implements TransferListener {
	final JournalDownloader downloader;
	/**
	 * Max id fixed for this range, or null until the first page has supplied one.
	 */
	final Long maxJournalId;
	final JournalRange range;

	JournalResponseHandler(JournalDownloader downloader,
			Long maxJournalId, JournalRange range) {
		this.downloader = downloader;
		this.maxJournalId = maxJournalId;
		this.range = range;
	}

	@Override
	public final void handleResponse(BackendResponse response) {
		// A page that arrives after cancel is dropped.
		if (downloader.cancelled) {
			return;
		}
		if (response.isSuccessful()) {
			final FsioJournalResponse journalRes = (FsioJournalResponse) response;
			final FsioJournalPage page = journalRes.getPage();
			final List journalEntries = page.getEntries();
			downloader.processedCount += journalEntries.size();
			// Stays true once any page has brought entries.
			downloader.updatesReceived |= !journalEntries.isEmpty();
			final long lastId = page.getLastJournalId();
			AppLog.debug("InitialJournalDownloader",
					"response last received journal ID: " + lastId);
			// The id never moves back: 40 followed by a page ending at 35 keeps 40.
			downloader.lastReceivedId = Math.max(downloader.lastReceivedId,
					lastId);
			downloader.continuationToken = journalRes.getSyncToken();

			// Set from the first page that reports a nonzero initial id; later values are ignored.
			if (downloader.initialJournalId == 0) {
				downloader.initialJournalId = page.getInitialJournalId();
			}

			Long lt = this.maxJournalId;

			// On the first page, the server's max becomes the bound for every later page of this
			// range and is stored on the range.
			if (lt == null) {
				lt = page.getMaxJournalId();
				AppLog.debug("InitialJournalDownloader", "initial journal max: "
						+ lt);
				range.setJournalMax(lt);
			}

			downloader.processBatch(journalEntries, lt, this.range);

		} else {
			AppLog.debug("InitialJournalDownloader",
					"Failure: " + response.getError());
			// A failed response is cast to FsioFailureResponse; errorCode stays 0 when there is no
			// server error.
			final FsioFailureResponse errorResponse = (FsioFailureResponse) response;
			int errorCode = 0;
			if (errorResponse.getServerError() != null) {
				errorCode = errorResponse.getServerError().getCode();
			}

			Long lt;
			Long gt;

			// Failures of other ranges are passed over so the remaining ranges still download.
			if (range.getScope() == JournalScope.ME) {
				downloader.listener.onFailure(errorResponse.getFailureReason(),
						errorCode);
			} else {
				if (downloader.pendingRanges == null) {
					JournalRange.resetRanges();
					JournalRange.loadRanges(new JournalPageHandler(downloader));
				} else {
					if (downloader.pendingRanges.size() > downloader.rangeIndex) {
						if (downloader.rangeIndex == 0) {
							downloader.listener.onProgress(
									downloader.processedCount,
									downloader.initialJournalId);
						}
						JournalRange nextRange = (JournalRange) downloader.pendingRanges
								.get(downloader.rangeIndex);
						downloader.rangeIndex++;

						gt = nextRange.getGreaterThan();
						lt = nextRange.getLessThan();

						downloader.lastReceivedId = 0;
						AppLog.debug("InitialJournalDownloader",
								"start context " + nextRange.getContextName()
										+ ", gt: " + gt + ", lt: " + lt);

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
