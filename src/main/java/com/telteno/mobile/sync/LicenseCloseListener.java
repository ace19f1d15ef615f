/*
 * Click listener that finishes the LicenseViewActivity it was built with, whichever view was
 * clicked.
 */
package com.telteno.mobile.sync;

import android.view.View;

/**
 * Closes the {@link LicenseViewActivity} when clicked.
 */
final class LicenseCloseListener implements View.OnClickListener {
	
	final LicenseViewActivity activity;
	
	LicenseCloseListener(LicenseViewActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View view) {
		this.activity.finish();
	}
}
