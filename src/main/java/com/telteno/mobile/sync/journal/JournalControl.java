/*
 * Lets a caller start a piece of work and cancel it later.
 */
package com.telteno.mobile.sync.journal;

public interface JournalControl {
	void start();

	void cancel();
}
