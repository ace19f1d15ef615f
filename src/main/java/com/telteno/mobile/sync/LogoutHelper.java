/*
 * Logs the user out from any FragmentActivity. It shows a non-cancelable spinner, starts a
 * LogoutTask that clears local data and dismisses that spinner, then resets the session and tracks
 * an analytics event. Finally it shows a success toast, finishes the calling activity and opens
 * StartupActivity. The class has only static members and is used without instances.
 */
package com.telteno.mobile.sync;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.telteno.mobile.analytics.Analytics;
import com.telteno.mobile.analytics.AnalyticsEvent;
import com.telteno.mobile.sync.util.AppLog;

/**
 * Logout logic class.
 */
public abstract class LogoutHelper {

	private final static String logTag = LogoutHelper.class.getSimpleName();

	/**
	 * Starts the logout process and finishes the given activity.
	 */
	public static void logout(FragmentActivity activity) {

		AppLog.debug(logTag, "startLogout from " + activity.getLocalClassName());

		SyncApplication application = (SyncApplication)activity.getApplication();

		// Display spinner while logging out
		SyncProgressDialog.showNonCancelable(activity, "LogoutHelper.SPINNER_TAG", activity.getString(R.string.LOGGING_OUT), new NoOpListener());

		// The task dismisses the spinner by the same tag string used on the line above, so the two
		// strings must stay equal.
		LogoutTask logoutTask = new LogoutTask(application, activity);
		logoutTask.start();

		// Runs right after the task starts, without waiting for the local data to be cleared.
		application.resetSession();

		Analytics.track(AnalyticsEvent.ACCOUNT_LOGOUT);

		Toast.makeText(activity.getApplicationContext(), R.string.LOGOUT_SUCCEED, Toast.LENGTH_LONG).show();

		activity.finish();
		activity.startActivity(new Intent(activity, StartupActivity.class));
	}
	
}
