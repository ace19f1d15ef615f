package com.telteno.mobile.sync;

import android.content.DialogInterface;
import android.os.ResultReceiver;

/**
 * Sends the pressed button of a two-button dialog to its receiver and closes the dialog.
 */
final class TwoButtonListener implements DialogInterface.OnClickListener {
	private final SyncDialog fragment;
	private final ResultReceiver receiver;

	TwoButtonListener(SyncDialog fragment, ResultReceiver receiver) {
		this.fragment = fragment;
		this.receiver = receiver;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		fragment.dismissAllowingStateLoss();
		if (receiver != null) {
			receiver.send(which, null);
		}
	}
}
