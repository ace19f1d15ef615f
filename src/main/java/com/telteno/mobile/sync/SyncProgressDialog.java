/*
 * Shows a ProgressDialog with only a message inside a fragment registered under a caller-chosen
 * tag, and reports a user cancel to a CancelCallback. showCancelable and showNonCancelable both go
 * through showInternal. showInternal first dismisses any fragment under the same tag, then adds a
 * new one and runs pending transactions at once, so a tag holds one dialog at a time. The callback
 * is kept in a field rather than the argument bundle, so a fragment re-created by the framework
 * has no callback.
 */
package com.telteno.mobile.sync;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ContextThemeWrapper;

import com.telteno.mobile.sync.util.AppLog;

import junit.framework.Assert;

/**
 * Implements a progress dialog.
 * This uses a ProgressDialog class but in a fragment.
 */
public class SyncProgressDialog extends DialogFragment {
	// Constructor
	public SyncProgressDialog() {}
	
	public static void showNonCancelable(FragmentActivity aActivity, String pFragmentTag, String pMessage, CancelCallback pCancelCallback) {
		showInternal(aActivity, pFragmentTag, pMessage, pCancelCallback, false);
	}
	
	public static void showCancelable(FragmentActivity aActivity, String pFragmentTag, String pMessage, CancelCallback pCancelCallback) {
		showInternal(aActivity, pFragmentTag, pMessage, pCancelCallback, true);
	}
	
	private static void showInternal(FragmentActivity aActivity, String pFragmentTag, String pMessage, CancelCallback pCancelCallback, boolean pCancelable) {
		Assert.assertNotNull(aActivity);
		Assert.assertNotNull(pFragmentTag);
		Assert.assertNotNull(pMessage);
		// A finishing activity gets no dialog, and only an error is logged.
		if (!aActivity.isFinishing()) {
			SyncProgressDialog.dismissDialog(aActivity, pFragmentTag);
			FragmentManager fman = aActivity.getSupportFragmentManager();
			FragmentTransaction ft = fman.beginTransaction();
			ft.disallowAddToBackStack();
			Assert.assertNotNull(pMessage);
			SyncProgressDialog progressFragment = new SyncProgressDialog();
			progressFragment.setCancelable(pCancelable);
			progressFragment.cancelCallback = pCancelCallback;  // the callback is a class level variable, not stored in args bundle
			Bundle args = new Bundle();
			args.putString(MESSAGE_KEY, pMessage);
			progressFragment.setArguments(args);
			try {
				progressFragment.show(ft, pFragmentTag);
			} catch (java.lang.IllegalStateException x) {
				AppLog.error(TAG, "Could not show dialog, actvitiy is past onSaveInstanceState.");						
			}
			// Runs the show transaction now, so the dialog is registered under the tag when this
			// method returns.
			fman.executePendingTransactions();
		} else {
			AppLog.error(TAG, "Activity is finishing, not showing the dialog.");						
		}
	}
	
	public static void dismissDialog(FragmentActivity aActivity, String pFragmentTag) {
		Assert.assertNotNull(aActivity);
		Assert.assertNotNull(pFragmentTag);
		try {
			FragmentManager fman = aActivity.getSupportFragmentManager();
			Fragment oldProgressFragment = fman.findFragmentByTag(pFragmentTag);
			if(oldProgressFragment != null) {
				DialogFragment old = (DialogFragment) oldProgressFragment;
				// dismiss does not call onCancel, so the callback is not told about this removal.
				old.dismiss();
				fman.executePendingTransactions();
			}
		} catch (java.lang.IllegalStateException x) {
			AppLog.error(TAG, x.toString());						
		}
	}
	
	@Override
	public void onCancel(DialogInterface pDialog) {
		if(cancelCallback != null)
			cancelCallback.onCancelled();
		super.onCancel(pDialog);
	}
	
	@Override
	public Dialog onCreateDialog( Bundle savedInstanceState ) {
		Bundle args					= this.getArguments();
		ContextThemeWrapper themeWrapper= new ContextThemeWrapper(this.getActivity(), R.style.DIALOG_THEME );
		ProgressDialog pDialog		= new ProgressDialog( themeWrapper );
		pDialog.setCancelable(true);
		pDialog.setOnCancelListener(this);
		pDialog.setMessage(args.getString(SyncProgressDialog.MESSAGE_KEY));
		return pDialog;
	}
	
	/*package*/ final static String MESSAGE_KEY			    = "SyncProgressDialog.MESSAGE";
	private final static String TAG = "SyncProgressDialog";

	private CancelCallback cancelCallback;
}
