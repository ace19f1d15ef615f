package com.telteno.mobile.sync;

class ReceiverRetryListener extends SyncDialog.SyncDialogListener {
	final MainActivityReceiver receiver;

	ReceiverRetryListener(MainActivityReceiver
			mainactivitybroadcastreceiver) {
		super();
		receiver = mainactivitybroadcastreceiver;
	}

	@Override
	public final void onButtonClicked(int n) {
		SyncApplication.getMetadataUpdater().cancel();
		SyncApplication.getMetadataUpdater().start();
	}
}
