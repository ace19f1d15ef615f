/*
 * On any button press, restarts the shared metadata updater by cancelling it and then starting it
 * again.
 */
package com.telteno.mobile.sync;

class ReceiverRetryListener extends SyncDialog.SyncDialogListener {
	final MainActivityReceiver receiver;

	ReceiverRetryListener(MainActivityReceiver receiver) {
		super();
		this.receiver = receiver;
	}

	@Override
	public final void onButtonClicked(int button) {
		SyncApplication.getMetadataUpdater().cancel();
		SyncApplication.getMetadataUpdater().start();
	}
}
