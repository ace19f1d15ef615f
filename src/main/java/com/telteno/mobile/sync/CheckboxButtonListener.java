/*
 * Button listener for a dialog with a checkbox, which persists the box's state as a boolean
 * setting and then reports which button was pressed.
 */
package com.telteno.mobile.sync;

import android.content.DialogInterface;
import android.os.ResultReceiver;
import android.widget.CheckBox;

import com.telteno.mobile.sync.util.AppSettings;

/**
 * Stores the checkbox state under its property, then sends the pressed button to the receiver.
 */
final class CheckboxButtonListener implements DialogInterface.OnClickListener {
	private final String property;
	private final CheckBox checkbox;
	private final ResultReceiver receiver;

	CheckboxButtonListener(String property, CheckBox checkbox, ResultReceiver receiver) {
		this.property = property;
		this.checkbox = checkbox;
		this.receiver = receiver;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The property is written before the receiver hears of the click, so anything the receiver
		// starts sees the new value. With a null receiver, only the setting is stored.
		AppSettings.setBooleanProperty(property, checkbox.isChecked());
		if (receiver != null) {
			receiver.send(which, null);
		}
	}
}
