package com.telteno.mobile.sync;

/**
 * Told about changes of the search bar.
 */
public interface SearchCallback {
	void onSearchClosed();

	void onSearchFilterChanged(String filter);
}
