package com.telteno.mobile.sync.journal;

/**
 * Whose journal a range reads: the account's own, or a group space's.
 */
public enum JournalScope {
	ME, COLLABORATION
}
