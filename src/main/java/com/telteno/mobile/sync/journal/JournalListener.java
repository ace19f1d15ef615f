package com.telteno.mobile.sync.journal;

/**
 * Outcome of a journal download. Called on the main thread.
 */
public interface JournalListener {
	void onProgress(long processed, long total);

	void onFinished(boolean success, boolean updatesReceived);

	void onFailure(String reason, int errorCode);

	void onError(Exception error);
}
