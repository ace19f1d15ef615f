/*
 * Sends the identity-provider list request from onCreate and waits for handleResponse. On success
 * it passes the providers' names and URIs to OperatorLoginActivity as two lists in the same order,
 * then finishes itself. On failure it broadcasts an error report. An error receiver, registered
 * from onCreate to onDestroy, listens for that broadcast.
 */
package com.telteno.mobile.sync;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.telteno.mobile.backend.oneid.IdpListRequest;
import com.telteno.mobile.backend.request.BackendResponse;
import com.telteno.mobile.backend.request.TransferListener;
import com.telteno.mobile.errors.ErrorClass;
import com.telteno.mobile.errors.ErrorMessage;
import com.telteno.mobile.errors.ErrorReport;

/**
 * Asks the sign-in service which identity providers it offers, then opens the sign-in screen
 * with them. A failure is broadcast and shown by ConnectionLostActivity.
 */
public class IdPQueryActivity extends FragmentActivity implements TransferListener {
	private ErrorBroadcastReceiver errorReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.idp_query);
		errorReceiver = new ErrorBroadcastReceiver(this);
		// Registered before the request goes out, so the receiver is in place by the time a
		// failure is broadcast.
		registerReceiver(errorReceiver, new IntentFilter(ErrorMessage.ERROR_BROADCAST));
		((SyncApplication) getApplication()).getFsioClient().send(new IdpListRequest(), this);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(errorReceiver);
		super.onDestroy();
	}

	@Override
	public final void handleResponse(BackendResponse response) {
		IdpListRequest request = (IdpListRequest) response;
		if (request.isSuccessful()) {
			Intent intent = new Intent(this, OperatorLoginActivity.class);
			intent.putStringArrayListExtra(OperatorLoginActivity.EXTRA_IDP_NAMES, request.getNames());
			intent.putStringArrayListExtra(OperatorLoginActivity.EXTRA_IDP_URIS, request.getUris());
			startActivity(intent);
			finish();
		} else {
			// A response code of 0 is reported as no connection; any other code, for example 500,
			// is reported as a failed login.
			ErrorClass errorClass = request.getResponseCode() == 0
					? ErrorClass.ERROR_CLASS_NO_CONNECTION : ErrorClass.ERROR_CLASS_LOGIN_FAILED;
			sendBroadcast(ErrorReport.createIntent(errorClass,
					new ErrorDetails("Identity provider query failed: " + request.getFailureReason(),
							ErrorCause.NO_NETWORK)));
		}
	}
}
