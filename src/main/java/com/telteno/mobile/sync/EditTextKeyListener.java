package com.telteno.mobile.sync;

import android.content.DialogInterface;
import android.os.ResultReceiver;
import android.view.KeyEvent;

/**
 * Keeps the search key from closing the dialog; the back key cancels it through the cancel
 * listener, which tells the receiver.
 */
final class EditTextKeyListener implements DialogInterface.OnKeyListener {
	private final ResultReceiver receiver;

	EditTextKeyListener(ResultReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_SEARCH;
	}
}
