/*
 * Does the logout cleanup as a BackgroundTask. doInBackground clears the application's local data
 * and returns null. onPostExecute then dismisses the spinner that LogoutHelper showed on the given
 * activity, using the same tag.
 */
package com.telteno.mobile.sync;

import android.support.v4.app.FragmentActivity;

import com.telteno.mobile.sync.util.BackgroundTask;

/**
 * Performs the logout cleanup in the background and dismisses the logout spinner when done.
 */
final class LogoutTask extends BackgroundTask {

	private final SyncApplication application;
	private final FragmentActivity activity;
	
	public LogoutTask(SyncApplication application, FragmentActivity activity) {
		this.application = application;
		this.activity = activity;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
	}
	
	

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void onPostExecute(Object resultMedia) {
		// If this tag differed from the one in LogoutHelper.logout, the logout spinner would stay
		// on screen.
		SyncProgressDialog.dismissDialog(activity, "LogoutHelper.SPINNER_TAG");
		
		super.onPostExecute(resultMedia);
	}
	


	@Override
	protected final Object doInBackground(Object... args) {
		
		application.clearLocalData();

		return null;
	}
}
