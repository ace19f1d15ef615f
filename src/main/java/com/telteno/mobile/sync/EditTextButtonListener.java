/*
 * Turns a button press of the text-entry dialog into a result: the pressed button's code is the
 * result code, and the field's text goes under TEXT_KEY. Without a receiver nothing is sent.
 */
package com.telteno.mobile.sync;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.widget.EditText;

/**
 * Sends the entered text with the pressed button to the receiver.
 */
final class EditTextButtonListener implements DialogInterface.OnClickListener {
	static final String TEXT_KEY = "SyncDialogFragment.EnteredText";
	private final ResultReceiver receiver;
	private final EditText editText;

	EditTextButtonListener(ResultReceiver receiver, EditText editText) {
		this.receiver = receiver;
		this.editText = editText;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (receiver != null) {
			Bundle result = new Bundle();
			// The text is read when the button is pressed, not when the dialog was built.
			result.putString(TEXT_KEY, editText.getText().toString());
			receiver.send(which, result);
		}
	}
}
