package com.telteno.mobile.sync;

/**
 * Told when the user cancels a progress dialog.
 */
public interface CancelCallback {
	void onCancelled();
}
