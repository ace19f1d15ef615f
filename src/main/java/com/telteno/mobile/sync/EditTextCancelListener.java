/*
 * Reports a cancelled dialog to the receiver as RESULT_CANCELED with null data, so receivers must
 * not expect a Bundle for that code; without a receiver nothing happens.
 */
package com.telteno.mobile.sync;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.ResultReceiver;

/**
 * Tells the receiver that the dialog was cancelled.
 */
final class EditTextCancelListener implements DialogInterface.OnCancelListener {
	private final ResultReceiver receiver;

	EditTextCancelListener(ResultReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (receiver != null) {
			receiver.send(Activity.RESULT_CANCELED, null);
		}
	}
}
