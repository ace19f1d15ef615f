/*
 * Routes the launcher to sign-in, device setup or the main screen based on the stored settings,
 * and finishes itself except while device setup runs. When setup returns OK, the setup flag is
 * stored and routing runs again. That second routing reaches the main screen unless the device
 * name is still empty, in which case setup starts again.
 */
package com.telteno.mobile.sync;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.telteno.mobile.sync.util.AppLog;
import com.telteno.mobile.sync.util.AppSettings;

/**
 * The launcher. A signed-out user goes to sign-in, a signed-in user without a named device to
 * device setup, everyone else to the main screen.
 */
public class StartupActivity extends FragmentActivity {
	private static final String TAG = "StartupActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Routing runs only on first creation; a re-created activity waits for the setup result
		// instead of starting setup a second time.
		if (savedInstanceState == null) {
			route();
		}
	}

	private void route() {
		// Being signed in needs all three: the logged-in flag, a non-empty account and a non-empty
		// session id.
		boolean signedIn = AppSettings.isLoggedIn() && AppSettings.getAccount(this).length() != 0
				&& AppSettings.getSessionId().length() != 0;
		if (!signedIn) {
			AppLog.debug(TAG, "not signed in");
			startActivity(new Intent(this, IdPQueryActivity.class));
			finish();
		} else if (!AppSettings.isSetupCompleted() || AppSettings.getDeviceName().length() == 0) {
			AppLog.debug(TAG, "device not set up");
			// The activity stays open so that onActivityResult can receive the setup result under
			// DeviceSetup.REQUEST_CODE.
			DeviceSetup.start(this, false);
		} else {
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == DeviceSetup.REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				AppSettings.setSetupCompleted(true);
				route();
			} else {
				// A cancelled or failed setup closes the launcher.
				finish();
			}
		}
	}
}
