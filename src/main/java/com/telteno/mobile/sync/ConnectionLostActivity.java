package com.telteno.mobile.sync;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.telteno.mobile.errors.ErrorClass;
import com.telteno.mobile.errors.ErrorMessage;
import com.telteno.mobile.sync.util.AppLog;

/**
 * Tells the user that the cloud cannot be reached or the sign-in failed, with a retry and a way to
 * the network settings. Retry starts the app again from the launcher.
 */
public class ConnectionLostActivity extends FragmentActivity implements View.OnClickListener {
	private static final String EXTRA_LOGIN_FAILED = "ConnectionLostActivity.loginFailed";

	/**
	 * Shows the screen for an error report; a report that the connection is back shows nothing.
	 */
	public static void handleError(ErrorMessage error, Activity activity) {
		ErrorClass errorClass = error.getErrorClass();
		AppLog.debug("ConnectionLostActivity", "error " + errorClass);
		if (errorClass == ErrorClass.ERROR_CLASS_CONNECTION_ESTABLISHED) {
			return;
		}
		Intent intent = new Intent(activity, ConnectionLostActivity.class);
		intent.putExtra(EXTRA_LOGIN_FAILED, errorClass == ErrorClass.ERROR_CLASS_LOGIN_FAILED);
		activity.startActivity(intent);
		if (activity instanceof IdPQueryActivity) {
			activity.finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.connection_lost);
		boolean loginFailed = getIntent().getBooleanExtra(EXTRA_LOGIN_FAILED, false);
		((TextView) findViewById(R.id.connection_lost_error_title)).setText(loginFailed
				? R.string.CONNECTION_LOST_LOGIN_FAILED_TITLE : R.string.CONNECTION_LOST_TITLE);
		((TextView) findViewById(R.id.connection_lost_error_description))
				.setText(R.string.CONNECTION_LOST_DESCRIPTION);
		findViewById(R.id.connection_lost_button).setOnClickListener(this);
		findViewById(R.id.connection_lost_enable).setOnClickListener(this);
	}

	@Override
	public final void onClick(View view) {
		if (view.getId() == R.id.connection_lost_enable) {
			startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
		} else {
			startActivity(new Intent(this, StartupActivity.class));
			finish();
		}
	}
}
