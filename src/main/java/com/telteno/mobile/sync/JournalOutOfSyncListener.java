/*
 * On any button press, clears the application cache and then asks the journal updater for a fresh
 * update.
 */
package com.telteno.mobile.sync;

final class JournalOutOfSyncListener extends SyncDialog.SyncDialogListener {
	@Override
	public final void onButtonClicked(int button) {
		SyncApplication app = (SyncApplication) SyncApplication
				.getAppContext();
		app.clearCache();
		app.getJournalUpdater().requestUpdate();
	}
}
