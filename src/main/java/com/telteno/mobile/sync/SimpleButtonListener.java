package com.telteno.mobile.sync;

import android.content.DialogInterface;
import android.os.ResultReceiver;

/**
 * Sends the pressed button to the dialog's receiver, when it has one.
 */
final class SimpleButtonListener implements DialogInterface.OnClickListener {
	private final ResultReceiver receiver;

	SimpleButtonListener(ResultReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (receiver != null) {
			receiver.send(which, null);
		}
	}
}
