/*
 * Turns error broadcasts received for IdPQueryActivity into a call to
 * ConnectionLostActivity.handleError with that activity. Login-failed and connection-established
 * errors are passed on unchanged, and every other error class is first replaced by a login-failed
 * report.
 */
package com.telteno.mobile.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telteno.mobile.errors.ErrorClass;
import com.telteno.mobile.errors.ErrorMessage;
import com.telteno.mobile.errors.ErrorReport;
import com.telteno.mobile.sync.util.AppLog;

/**
 * Handles error broadcasts for the IdPQueryActivity.
 */
final class ErrorBroadcastReceiver extends BroadcastReceiver {
	
	final IdPQueryActivity activity;
	
	ErrorBroadcastReceiver(IdPQueryActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		final String intentAction = intent.getAction();
		// Only this one action is handled; any other action is logged and ignored.
		if (intentAction.equals("com.telteno.mobile.sync.ERROR_BROADCAST")) {
			ErrorMessage errorMessage = new ErrorMessage(intent);
			ErrorClass error = errorMessage.getErrorClass();
			// The two listed classes fall through to handleError as they arrived.
			switch (error) {
			case ERROR_CLASS_LOGIN_FAILED:
			case ERROR_CLASS_CONNECTION_ESTABLISHED:
				break;
			default:
				AppLog.debug("IdPQueryActivity", "Got error " 
						+ error.name() + ", will handle this as "
						+ ErrorClass.ERROR_CLASS_LOGIN_FAILED.name());
				// Builds a new report with class ERROR_CLASS_LOGIN_FAILED and cause NO_NETWORK, so
				// handleError never sees the original class, which survives only in the debug line
				// above.
				errorMessage = new ErrorReport(ErrorReport.createIntent(ErrorClass.ERROR_CLASS_LOGIN_FAILED,
						new ErrorDetails("Login failed at IdP query.",
								ErrorCause.NO_NETWORK)));
				break;
			}
			ConnectionLostActivity.handleError(errorMessage, activity);
		} else {
			AppLog.debug("IdPQueryActivity", "Unhandled broadcast: " + intentAction);
		}
	}
}
