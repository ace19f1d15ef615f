/*
 * Reports that a journal cache write finished, or that it failed with the given exception.
 */
package com.telteno.mobile.sync.journal;

public interface JournalCacheCallback {
	public void onSuccess();
	public void onError(Exception error);
}
