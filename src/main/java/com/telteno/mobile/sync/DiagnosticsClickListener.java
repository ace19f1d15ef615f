package com.telteno.mobile.sync;

import android.os.Bundle;
import android.view.View;

import com.telteno.mobile.sync.dialogs.LogConfirmationDialog;
import com.telteno.mobile.sync.util.AppLog;

final class DiagnosticsClickListener implements View.OnClickListener {

	final AboutActivity activity;
	
	DiagnosticsClickListener(AboutActivity activity) {
		this.activity = activity;
	}

	/**
	 * Handle the click on recording diagnostics.
	 * @param v View that was clicked
	 */
	@Override
	public final void onClick (View v) {
		// The next state is the opposite of the current logging state.
		boolean nextLogState = false;
		if (!AppLog.isLoggingEnabled()) {
			nextLogState = true;
		}
		
		AppLog.debug("AboutActivity", "next logState:" + nextLogState );
		
		// Check if we're about to switch recording logs off.
		if (nextLogState == false && AppLog.isLoggingEnabled()) {
			// Turning logging off asks through a dialog whose positive button offers to send the
			// logs.
			activity.dismissLogDialog();
			activity.logDialog = new LogConfirmationDialog();
			activity.logDialog.setListener(new StopLoggingListener(this));
			
			// Set up the dialog arguments
			Bundle args = new Bundle();
			args.putString(LogConfirmationDialog.ARG_TITLE, activity.getString(R.string.RECORD_DIAGNOSTICS_STOPPED_TITLE_ANDROID));
			args.putString(LogConfirmationDialog.ARG_MESSAGE, activity.getString(R.string.RECORD_DIAGNOSTICS_STOPPED_LABEL_ANDROID));
			args.putString(LogConfirmationDialog.ARG_POSITIVE_BUTTON, activity.getString(R.string.SEND_LOGS_BUTTON_LABEL_ANDROID));
			args.putString(LogConfirmationDialog.ARG_NEGATIVE_BUTTON, activity.getString(R.string.OK));
			
			activity.logDialog.setArguments(args);
			
			// Show the actual dialog
	        activity.logDialog.show(activity.getSupportFragmentManager(), AboutActivity.DIALOG_TAG);
			
        // Check if we're about logging on and there's old logs to delete
		} else if (AppLog.getLogFiles().size() > 0) {

			// Turning logging on with log files already present first asks whether to delete them.
			// The message includes AppLog.getLogSize() formatted into the string.
			activity.dismissLogDialog();
			activity.logDialog = new LogConfirmationDialog();
			activity.logDialog.setListener(new DeleteLogsListener(this));
			
	        // Set up the dialog arguments
	        Bundle args = new Bundle();
			args.putString(LogConfirmationDialog.ARG_TITLE, activity.getString(R.string.DELETE_OLD_LOGS_TITLE_ANDROID));
			args.putString(LogConfirmationDialog.ARG_MESSAGE, String.format(activity.getString(R.string.DELETE_LOGS_LABEL_ANDROID) , AppLog.getLogSize()));
			args.putString(LogConfirmationDialog.ARG_POSITIVE_BUTTON, activity.getString(R.string.YES));
			args.putString(LogConfirmationDialog.ARG_NEGATIVE_BUTTON, activity.getString(R.string.NO));
			
			activity.logDialog.setArguments(args);
	        
			// Show the actual dialog
	        activity.logDialog.show(activity.getSupportFragmentManager(), AboutActivity.DIALOG_TAG);

	    
		// Turning logs on without there being any recorded logs, no need to ask user for consent.
		} else {
			// No old logs to delete, so the consent dialog is shown directly.
			this.showRecordDiagnosticsDialog();
		}
	}
	
	/**
	 * Show the diagnostics consent dialog.
	 */
	final void showRecordDiagnosticsDialog() {
		// Any open log dialog is dismissed first, so only one is ever shown under DIALOG_TAG.
		// StartLoggingListener handles the buttons.
		activity.dismissLogDialog();
		activity.logDialog = new LogConfirmationDialog();
		activity.logDialog.setListener(new StartLoggingListener(this));
		
		// Set up the dialog arguments
		Bundle args = new Bundle();
		args.putString(LogConfirmationDialog.ARG_TITLE, activity.getString(R.string.RECORD_DIAGNOSTICS_TITLE_ANDROID));
		args.putString(LogConfirmationDialog.ARG_MESSAGE, activity.getString(R.string.RECORD_DIAGNOSTICS_LABEL_ANDROID));
		args.putString(LogConfirmationDialog.ARG_POSITIVE_BUTTON, activity.getString(R.string.OK));
		args.putString(LogConfirmationDialog.ARG_NEGATIVE_BUTTON, activity.getString(R.string.CANCEL_ITEM_LABEL));
		
		activity.logDialog.setArguments(args);
		
		// Show the actual dialog
        activity.logDialog.show(activity.getSupportFragmentManager(), AboutActivity.DIALOG_TAG);
	}
}
