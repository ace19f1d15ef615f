/*
 * Builds and shows the app's dialogs as fragments registered under a caller-chosen tag. The static
 * show helpers pass a style, texts, an icon, checkbox data and a ResultReceiver to createDialog,
 * which stores them in an argument bundle and shows the fragment. onCreateDialog reads that bundle
 * back and builds the matching AlertDialog or ProgressDialog, handing the receiver to the button,
 * cancel and key listeners. The bundle is kept in dialogArgs: progress updates write into it,
 * onSaveInstanceState copies it out, and onCreateDialog restores it, so a re-created dialog shows
 * the latest state. dismissDialog and its two aliases remove a dialog by its tag.
 */
package com.telteno.mobile.sync;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.telteno.mobile.sync.util.AppLog;
import com.telteno.mobile.sync.util.AppSettings;

import junit.framework.Assert;

/**
 * Show common dialog types (Ok dialog, progress dialog, etc)
 */
public class SyncDialog extends DialogFragment {
	/**
	 * Told when the user cancels a progress dialog.
	 */
	public abstract static class SyncDialogCancelListener extends ResultReceiver {
		/**
		 * A null Handler is passed to ResultReceiver, so onReceiveResult runs directly on the
		 * thread that calls send.
		 */
		public SyncDialogCancelListener() {
			super(null);
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			// The result code and data are ignored, so every result counts as a cancel. No
			// DialogInterface travels through a ResultReceiver, so null is passed on.
			onDialogCanceled(null);
		}

		public abstract void onDialogCanceled(DialogInterface dialog);
	}

	/**
	 * Told which button of a dialog was pressed.
	 */
	public abstract static class SyncDialogListener extends ResultReceiver {
		public SyncDialogListener() {
			super(null);
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			// The result code is passed on unchanged as the button identifier, and the data bundle
			// is not read.
			onButtonClicked(resultCode);
		}

		public abstract void onButtonClicked(int button);
	}

	/**
	 * Told the text entered in an edit-text dialog. A cancelled dialog sends no text.
	 */
	public abstract static class QueryDialogListener extends ResultReceiver {
		public QueryDialogListener() {
			super(null);
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			// A result without data, or without the text key, is dropped. If the key is present
			// with a null value, onTextEntered is still called and receives null.
			if (resultData != null && resultData.containsKey(EditTextButtonListener.TEXT_KEY)) {
				onTextEntered(resultData.getString(EditTextButtonListener.TEXT_KEY));
			}
		}

		public abstract void onTextEntered(String text);
	}

	/**
	 * The framework re-creates the dialog through this constructor; onCreateDialog then sets
	 * dialogArgs from the saved state.
	 */
	public SyncDialog() 
	{
		dialogArgs = getArguments();
	}

	/**
	 * Same as showMessageWithReceiver, but with no receiver.
	 */
	public static void showMessage(FragmentActivity pActivity, String pFragmentTag, String pMessage) {
		showMessageWithReceiver(pActivity, pFragmentTag, pMessage, null);
	}


	/**
	 * Shows a one-button dialog with a warning icon, the product name as title and the platform OK
	 * text. aResultReceiver may be null. If the fragment manager refuses the show after state
	 * saving, the failure is only logged and nothing is shown.
	 */
	public static void showMessageWithReceiver(FragmentActivity pActivity, String pFragmentTag, String pMessage, ResultReceiver aResultReceiver) {
		Assert.assertNotNull(pActivity);
		Assert.assertNotNull(pFragmentTag);
		Assert.assertNotNull(pMessage);
		Resources	resources		= pActivity.getResources();
		String		titleMsg		= resources.getString(R.string.PRODUCT_NAME_LONG);
		String		okButtonMsg		= resources.getString(android.R.string.ok);
		// The positive, negative and edit-text values are not read by the one-button style, but
		// createDialog still writes them to the bundle.
		String		positiveButton	= "";
		String		negativeButton	= "";
		String		editTextField	= "";
		// The checkbox text and property can be null because the checkbox flag is false, so
		// onCreateDialog never reads them.
		DialogFragment dialog = SyncDialog.createDialog(DialogStyle.ONE_BUTTON_DLG, titleMsg, pMessage, 
				positiveButton, negativeButton, okButtonMsg, editTextField, R.drawable.ic_warning, false, null, null, aResultReceiver);
		try {
			dialog.show(pActivity.getSupportFragmentManager(), pFragmentTag );	
		} catch (java.lang.IllegalStateException x) {
			// See this is what can happen if dialog is shown but not closed 
			// before the app is put in background
			AppLog.warning(TAG, "Tried to display dialog past fragments onSaveInstanceState");
		}
	}
	
	
	/**
	 * Show MessageDialog with "OK" button.
	 */
	 
	public static void showOkDialog(String title, FragmentActivity pActivity, String pFragmentTag, String pMessage) 
	{
		// The button text is read from the application instance's resources rather than the
		// activity's. No receiver is passed.
		showDialogWithButton(title, pActivity, pFragmentTag, pMessage, SyncApplication.getInstance().getResources().getString(R.string.OK), null);
	}
	
	/**
	 * Like showMessageWithReceiver, but the caller supplies the title and button text. The title
	 * is not asserted here; createDialog's assertion covers it.
	 */
	public static void showDialogWithButton(String title, FragmentActivity pActivity, String pFragmentTag, String pMessage, String pButtonMessage, ResultReceiver aCallBackTarget) {
		Assert.assertNotNull(pActivity);
		Assert.assertNotNull(pFragmentTag);
		Assert.assertNotNull(pMessage);
		Assert.assertNotNull(pButtonMessage);
		String positiveButton	= "";
		String negativeButton	= "";
		String editTextField	= "";
		String checkboxValueProperty = "";
		
		// The empty positiveButton string is also passed as the checkbox text. With the checkbox
		// flag false, neither it nor the empty property name is read.
		DialogFragment dialog = SyncDialog.createDialog(DialogStyle.ONE_BUTTON_DLG, title, pMessage, 
				positiveButton, negativeButton, pButtonMessage, editTextField, R.drawable.ic_warning, false, positiveButton, checkboxValueProperty, aCallBackTarget);
		try {
			dialog.show(pActivity.getSupportFragmentManager(), pFragmentTag );	
		} catch (java.lang.IllegalStateException x) {
			AppLog.warning(TAG, "Tried to display dialog past fragments onSaveInstanceState");
		}
	}

	/**
	 * Show MessageDialog with a Checkbox
	 * @param checkboxValueProperty the property bound to the checkbox state
	 */
	public static void showCheckboxDialog(FragmentActivity pActivity, String pFragmentTag, String title, String pMessage, String checkboxText, String checkboxValueProperty, ResultReceiver aResultReceiver) {
		Assert.assertNotNull(pActivity);
		Assert.assertNotNull(pFragmentTag);
		Assert.assertNotNull(pMessage);
		Resources	resources		= pActivity.getResources();
		String		okButtonMsg		= resources.getString(android.R.string.ok);
		String		positiveButton	= "";
		String		negativeButton	= "";
		String		editTextField	= "";
		// Icon 0 means no icon is loaded. The checkbox flag is true, so onCreateDialog takes its
		// checkbox branch and never uses the ONE_BUTTON style. The box starts from the AppSettings
		// boolean stored under checkboxValueProperty.
		final DialogFragment dialog = SyncDialog.createDialog(DialogStyle.ONE_BUTTON_DLG, title, pMessage, 
				positiveButton, negativeButton, okButtonMsg, editTextField, 0, true, checkboxText, checkboxValueProperty, aResultReceiver);
		try {
			dialog.show(pActivity.getSupportFragmentManager(), pFragmentTag );	
		} catch (java.lang.IllegalStateException x) {
			AppLog.warning(TAG, "Tried to display dialog past fragments onSaveInstanceState");
		}
	}
	
	/**
	 * Show a MessageDialog or sub-activity (if MessageDialog fails) where user can choose Ok
	 */
	public static void showMessageOrFallback(FragmentActivity activity, String dialogFragmentIdentifier, 
			String titleMessage, String messageText, ResultReceiver resultReceiver) {
		Assert.assertNotNull(activity);
		Assert.assertNotNull(dialogFragmentIdentifier);
		Assert.assertNotNull(messageText);

		Resources	resources		= activity.getResources();
		String		titleMessageRet;

		String		okButtonMessage	= resources.getString(android.R.string.ok);
		String		positiveButton	= "";
		String		negativeButton	= "";
		String		editTextField	= "";

		// A null title falls back to the product name, so createDialog's title assertion cannot
		// fail on this path.
		if (titleMessage != null)
			titleMessageRet = titleMessage;
		else
			titleMessageRet = resources.getString(R.string.PRODUCT_NAME_LONG);

		DialogFragment dialog = SyncDialog.createDialog(DialogStyle.ONE_BUTTON_DLG, titleMessageRet, messageText, 
			positiveButton, negativeButton, okButtonMessage, editTextField, 0, false, null, null, resultReceiver);

		try {
			dialog.show(activity.getSupportFragmentManager(), dialogFragmentIdentifier );
		} catch (java.lang.IllegalStateException x) {
			AppLog.warning(TAG, "Tried to display dialog past fragments onSaveInstanceState, wrap to an activity");

			// This fallback shows the same texts by starting DialogActivity instead of adding a
			// fragment. An empty message starts nothing. An activity that is already a
			// DialogActivity does not start another copy of itself. resultReceiver is not handed
			// to createDialogIntent.
			if (!messageText.equals("") && !(activity instanceof DialogActivity)) {
				Intent sendIntent = DialogActivity.createDialogIntent(
					activity, titleMessageRet, messageText, null, null, 0);
				activity.startActivity(sendIntent);
			}
		}
	}
	/**
	 * Show MessageDialog with textedit so user can edit some text
	 */
	public static void showEditTextDialog(FragmentActivity activity, String pDialogTag, String pTitleMessage, String pMessage,
											String pOkButtonMsg, String pEditTextMsg, ResultReceiver aCallback) {
		Assert.assertNotNull(activity);
		Assert.assertNotNull(pDialogTag);
		Assert.assertNotNull(pTitleMessage);
		Assert.assertNotNull(pMessage);
		Assert.assertNotNull(pOkButtonMsg);
		String		positiveButton	= "";
		String		negativeButton	= "";
		int		icon			= 0;
		// pEditTextMsg is the initial content of the field and may be null. onCreateDialog then
		// leaves the field as the layout defines it. Cancel and key events go to listeners that
		// hold aCallback.
		final DialogFragment dialog = SyncDialog.createDialog(DialogStyle.ONE_BUTTON_EDIT_TXT_DLG, pTitleMessage, pMessage, 
					positiveButton, negativeButton, pOkButtonMsg, pEditTextMsg, icon, false, null, null, aCallback);
		try {
			dialog.show(activity.getSupportFragmentManager(), pDialogTag );
		}
		catch ( java.lang.IllegalStateException is ) {
			AppLog.warning(TAG, "Tried to display dialog past fragments onSaveInstanceState" );
		}
	}

	/**
	 * Show MessageDialog with a positive and a negative button
	 */
	public static void showTwoButtonDialog(FragmentActivity pActivity, String pDialogTag, String pTitleMessage, String pMessage,
											String pPositiveButtonMsg, String pNegativeButtonMsg, ResultReceiver aCallback ) 
	{
		Assert.assertNotNull(pActivity);		
		Assert.assertNotNull(pDialogTag);
		Assert.assertNotNull(pTitleMessage);
		Assert.assertNotNull(pMessage);
		Assert.assertNotNull(pPositiveButtonMsg);
		Assert.assertNotNull(pNegativeButtonMsg);
		// A receiver is required here, unlike in the other alert helpers.
		Assert.assertNotNull(aCallback);
		String okButtonMsg	= "";
		String editTextField	= "";
		int		icon			= 0;
		// okButtonMsg is empty because the two-button style reads only the positive and negative
		// texts.
		final DialogFragment dialog = SyncDialog.createDialog(DialogStyle.TWO_BUTTON_DLG, pTitleMessage, pMessage, 
										pPositiveButtonMsg, pNegativeButtonMsg, okButtonMsg, editTextField, icon, 
										false, null, null, aCallback );	
		try {
			dialog.show(pActivity.getSupportFragmentManager(), pDialogTag );
		}
		catch ( java.lang.IllegalStateException is ) {
			AppLog.warning(TAG, "Tried to display dialog past fragments onSaveInstanceState" );	
		}
	}	
	
	/**
	 * Show a simple MessageDialog with one button
	 */
	public static void showSimpleDialog(FragmentActivity pActivity, String pDialogTag, String pTitleMessage, String pMessage,
			String pNegativeButtonMsg, ResultReceiver aCallback ){
		Assert.assertNotNull(pActivity);
		Assert.assertNotNull(pDialogTag);
		Assert.assertNotNull(pTitleMessage);
		Assert.assertNotNull(pMessage);
		Assert.assertNotNull(pNegativeButtonMsg);
		String positiveButton	= "";
		String negativeButton	= "";
		String editTextField	= "";
		int		icon			= 0;
		// pNegativeButtonMsg is stored as the neutral button text, which is the single button the
		// one-button style shows.
		final DialogFragment dialog = SyncDialog.createDialog(DialogStyle.ONE_BUTTON_DLG, pTitleMessage, pMessage, positiveButton, negativeButton, pNegativeButtonMsg, editTextField, icon, false, null, null, aCallback );
		try {
			dialog.show(pActivity.getSupportFragmentManager(), pDialogTag );	
		}
		catch ( java.lang.IllegalStateException is ) {
			AppLog.warning(TAG, "Tried to display dialog past fragments onSaveInstanceState" );	
		}
	}
	
	/**
	 * Show a horizontal progress dialog, or update the one already shown with the given tag.
	 */
	public static void showProgressDialog(FragmentActivity pActivity, String pDialogTag, 
			String pMessage, int pCurrentProgress, int pMax, ResultReceiver aCallback ) 
	{
		Assert.assertNotNull(pActivity);
		Assert.assertNotNull(pDialogTag);
		Assert.assertNotNull(pMessage);

		AppLog.debug(TAG, String.format("showProgress: pTag:%s, pProgress:%d, pMax:%s", pDialogTag, (Integer)pCurrentProgress, (Integer)pMax  ));

		// Looking up the tag first lets repeated calls update one dialog instead of stacking new
		// ones. A fragment whose Dialog is gone counts as absent, and a new fragment is added
		// under the same tag.
		DialogFragment frag = (DialogFragment)pActivity.getSupportFragmentManager().findFragmentByTag( pDialogTag );
		if(frag == null || frag.getDialog() == null) {
			// Create a new fragment instance if there not already exist one.
			AppLog.debug(TAG, "showProgress: Creating new dialog instance.");
			Resources	resources		= pActivity.getResources();
			String		titleMessage	= resources.getString(R.string.PRODUCT_NAME_LONG);
			// The progress style never reads this positive text. The empty neutral text passed to
			// createDialog is overwritten below with the cancel label.
			String		positiveButton		= resources.getString(android.R.string.ok);
			String		negativeButton	= "";
			String		editTextField	= "";

			frag = SyncDialog.createDialog(DialogStyle.PROGRESS_DLG, titleMessage, pMessage, positiveButton, negativeButton, 
					"", editTextField, 0, false, null, null, aCallback);
			
            // getArguments returns the bundle that createDialog just set, so the entries put here
            // reach onCreateDialog.
            Bundle args = frag.getArguments();

			args.putInt(SyncDialog.PROGRESS_BAR_CURRENT_VALUE, pCurrentProgress);
			args.putInt(SyncDialog.PROGRESS_BAR_MAX_VALUE, pMax);
			// onCreateDialog adds this cancel button only when aCallback is non-null.
			args.putString(SyncDialog.NEUTRAL_BUTTON_TEXT, pActivity.getString(R.string.CANCEL_ITEM_LABEL));

			// The new dialog keeps this bundle, so later calls that only update progress write
			// into it.
			((SyncDialog) frag).dialogArgs = args;
			
			frag.setArguments(args);

			try {
                // showNow commits the transaction at once, so the lookup that follows can find the
                // new fragment.
                frag.showNow( pActivity.getSupportFragmentManager(), pDialogTag );	
			} catch (java.lang.IllegalStateException is) {
				AppLog.warning(TAG, "Tried to display progress dialog past fragments onSaveInstanceState" );	
			}
			// Re-read from the manager, so the update below works on whatever fragment is
			// registered under the tag.
			frag = (DialogFragment)pActivity.getSupportFragmentManager().findFragmentByTag( pDialogTag );
		}
		// For a new dialog this repeats the values it was built with; for an existing one it moves
		// the bar.
		if(frag != null) {
			AppLog.debug(TAG, "showProgress: Updating previous dialog instance.");
			// The tag must belong to a dialog created by this method or showSpinnerDialog, because
			// any other dialog type fails this cast.
			ProgressDialog lDialog = (ProgressDialog) frag.getDialog();
			if (lDialog != null){
				// The maximum is set before the progress because ProgressBar clamps progress to
				// the current maximum. Example: with an old max of 10, a new max of 50 and
				// progress 30, this order keeps 30. The reverse order would clamp the progress to
				// 10.
				lDialog.setMax(pMax);
				lDialog.setProgress(pCurrentProgress);
			} 
			// The values are also kept in the dialog's own bundle, so onSaveInstanceState and
			// onStart bring back the latest progress rather than the initial values.
			((SyncDialog) frag).dialogArgs.putInt(SyncDialog.PROGRESS_BAR_CURRENT_VALUE, pCurrentProgress);
			((SyncDialog) frag).dialogArgs.putInt(SyncDialog.PROGRESS_BAR_MAX_VALUE, pMax);
		}
	}
	
	/**
	 * Show ProgressDialog with "Spinner".
	 */
	 
	public static void showSpinnerDialog(FragmentActivity pActivity, String pFragmentTag, String pMessage) 
	{
		Assert.assertNotNull(pActivity);
		Assert.assertNotNull(pFragmentTag);
	
		// An existing dialog under the tag is reused and only switched to indeterminate, so its
		// message stays as it was and pMessage is not applied.
		DialogFragment frag = (DialogFragment)pActivity.getSupportFragmentManager().findFragmentByTag( pFragmentTag );
		if(frag != null && frag.getDialog() != null) 
		{
			// There is already a progress dialog instance so just make it indeterminate
			ProgressDialog lDialog = (ProgressDialog) frag.getDialog();
			lDialog.setIndeterminate(true);
		} 
		else
		{
			Resources	resources		= pActivity.getResources();
			String		titleMessage	= resources.getString(R.string.PRODUCT_NAME_LONG);
			String		positiveButton		= resources.getString(android.R.string.ok);
			String		negativeButton	= "";
			String		editTextField	= "";
			// No receiver is passed, so onCreateDialog adds no button to this spinner. The message
			// is not asserted here; createDialog asserts it.
			DialogFragment dialog = SyncDialog.createDialog(DialogStyle.SPINNER_DLG, titleMessage, pMessage, positiveButton, negativeButton, 
												"", editTextField, 0, 
												false, null, null, null);
            Bundle args = dialog.getArguments();
            
			args.putString(SyncDialog.NEUTRAL_BUTTON_TEXT, pActivity.getString(R.string.CANCEL_ITEM_LABEL));
			// The spinner keeps its argument bundle.
			((SyncDialog) dialog).dialogArgs = args;
			try {
				// show commits asynchronously, unlike showNow in showProgressDialog, so a lookup
				// by this tag right after the call may not find the dialog yet.
				dialog.show(pActivity.getSupportFragmentManager(), pFragmentTag);	
			} catch (java.lang.IllegalStateException x) {
				AppLog.warning(TAG, "Tried to display spinner dialog past fragments onSaveInstanceState" );	
			}
		}
	}
	
	/**
	 * Show a Yes/No dialog with the product name as title
	 */
	public static void showYesNoDialog(FragmentActivity pActivity, String pDialogTag, String pMessage, ResultReceiver aCallbackTarget) 
	{
		Assert.assertNotNull(pActivity);
		Assert.assertNotNull(pDialogTag);
		Assert.assertNotNull(pMessage);
		Resources	resources		= pActivity.getResources();
		String		titleMessage	= resources.getString(R.string.PRODUCT_NAME_LONG);
		String		positiveButton		= resources.getString(R.string.YES);
		String		negativeButton	= resources.getString(R.string.NO);
		String		editTextField	= "";
		// The neutral text is empty because the two-button style uses only the positive and
		// negative buttons. aCallbackTarget is handed to TwoButtonListener.
		DialogFragment dialog = SyncDialog.createDialog(DialogStyle.TWO_BUTTON_DLG, titleMessage, pMessage, positiveButton, negativeButton,
															"", editTextField, R.drawable.ic_warning, false, null, null, aCallbackTarget);		
		try {
			dialog.show(pActivity.getSupportFragmentManager(), pDialogTag);	
		} catch (java.lang.IllegalStateException x) {
			AppLog.warning(TAG, "Tried to display dialog past fragments onSaveInstanceState" );	
		}
	}
	
	/**
	 * Create a non-cancelable SyncDialog whose arguments describe the dialog to build.
	 */
	private static SyncDialog createDialog(DialogStyle aStyle, String aTitle, String aMessage, String aPositiveButton,
										  String aNegativeButton, String aNeutralButton, String aEditTxtDefault, 
										  int aIcon, boolean showCheckbox, String checkboxText, String checkboxValueProperty, ResultReceiver aResultReceiver ) 
	{
		// Title and message must be non-null. Every other text may be null or empty, as long as
		// the chosen style does not read it.
		Assert.assertNotNull(aTitle);
		Assert.assertNotNull(aMessage);
		Bundle bundle = new Bundle();
		// Dialog parameters
		bundle.putInt(SyncDialog.STYLE_ID, aStyle.ordinal() );
		bundle.putString(SyncDialog.TITLE_KEY, aTitle );
		bundle.putString(SyncDialog.MESSAGE_KEY, aMessage );
		bundle.putString(SyncDialog.POSITIVE_BUTTON_TEXT, aPositiveButton );
		bundle.putString(SyncDialog.NEGATIVE_BUTTON_TEXT, aNegativeButton );
		bundle.putString(SyncDialog.NEUTRAL_BUTTON_TEXT, aNeutralButton );
		bundle.putString(SyncDialog.EDIT_TXT_DEFAULT, aEditTxtDefault );
		bundle.putBoolean(CHECKBOX, showCheckbox);
		bundle.putString(CHECKBOX_TEXT, checkboxText);
		bundle.putString(CHECKBOX_VALUE_PROPERTY, checkboxValueProperty);
		bundle.putInt(SyncDialog.ICON_KEY, aIcon);
		// The receiver travels in the bundle, so it is saved and restored with the rest of the
		// dialog's state.
		bundle.putParcelable(SyncDialog.CALLBACK_KEY, aResultReceiver);

		SyncDialog dialog = new SyncDialog();
		dialog.setArguments( bundle );
		// DialogFragment applies this flag to the Dialog that onCreateDialog returns, so back
		// presses and outside touches do not cancel it by default.
		dialog.setCancelable(false);
		return dialog;
	}	
	
	/**
	 * Builds the Dialog from dialogArgs. The checkbox flag is tested first and takes priority over
	 * the style. Otherwise the style ordinal selects one of five branches, and an ordinal that
	 * matches none fails an assertion. Each alert branch hands the stored receiver to its
	 * listeners, while the two progress branches add their button only when a receiver exists. The
	 * dialog theme is wrapped around the activity context before anything is built.
	 */
	@Override
	public Dialog onCreateDialog( Bundle savedInstanceState ) {
		Drawable icon	= null;
		AlertDialog aDialog = null;
		ProgressDialog pDialog;
		String		title	= "";
		ContextThemeWrapper ctw = new ContextThemeWrapper( getActivity(), R.style.DIALOG_THEME );
		// Build the dialog based on the style
		AlertDialog.Builder builder;
		// Check if this a saved instance recreation.
		if (savedInstanceState != null) {
			// On re-creation the bundle written by onSaveInstanceState is used, and it also
			// becomes this dialog's bundle.
			dialogArgs = savedInstanceState;
		}
		else{
			dialogArgs = getArguments();	
		}
		// 0 means no icon, so only a positive resource id is loaded. The showMessageWithReceiver
		// and showDialogWithButton paths pass the warning icon, and the other helpers pass 0.
		if ( dialogArgs.getInt(SyncDialog.ICON_KEY) > 0 ) {
			icon = ctw.getResources().getDrawable( dialogArgs.getInt(SyncDialog.ICON_KEY) );	
		}
		// This is checked before the style, so showCheckboxDialog's dialogs always get the
		// checkbox layout.
		if (dialogArgs.getBoolean(CHECKBOX)) {
			title = dialogArgs.getString(SyncDialog.TITLE_KEY);
			String msg = dialogArgs.getString(SyncDialog.MESSAGE_KEY);
			String checkboxValue = dialogArgs.getString(CHECKBOX_VALUE_PROPERTY);
			String checkboxText = dialogArgs.getString(CHECKBOX_TEXT);
			ResultReceiver receiver = dialogArgs.getParcelable( SyncDialog.CALLBACK_KEY );
			CheckboxButtonListener buttonListener = null;
			ctw = new ContextThemeWrapper(ctw, R.style.DIALOG_THEME);
			builder = new AlertDialog.Builder(ctw);
			LayoutInflater inflater = LayoutInflater.from(ctw);
			View dialogLayout = inflater.inflate(R.layout.dialog_checkbox, null);
			CheckBox checkbox = ((CheckBox) dialogLayout.findViewById(R.id.dialog_checkbox));
			builder.setView(dialogLayout);
			// CheckboxButtonListener receives the property name, the box and the receiver, so the
			// OK handler works with the box's final state.
			checkbox.setChecked(AppSettings.getBooleanProperty(checkboxValue));
			checkbox.setText(checkboxText);
			TextView infoText = (TextView) dialogLayout.findViewById(R.id.dialog_confirm_text);
			infoText.setText(msg);
			buttonListener = new CheckboxButtonListener(checkboxValue, checkbox, receiver);
			// OK goes through buttonListener, and cancel and key events go to separate listeners
			// that hold the same receiver.
			builder.setNeutralButton(ctw.getString(R.string.OK), buttonListener)
				.setOnCancelListener(new CheckboxCancelListener(receiver)).setView(dialogLayout)
				.setTitle(title).setCancelable(true).setOnKeyListener(new CheckboxKeyListener(receiver))
				.setIcon(icon);
			aDialog = builder.create();
		}
		else if ( DialogStyle.ONE_BUTTON_DLG.ordinal() == dialogArgs.getInt(SyncDialog.STYLE_ID) ) 
		{
			title = dialogArgs.getString(SyncDialog.TITLE_KEY);
			String msg = dialogArgs.getString(SyncDialog.MESSAGE_KEY);
			String neutralButton = dialogArgs.getString(SyncDialog.NEUTRAL_BUTTON_TEXT);
			ResultReceiver receiver = dialogArgs.getParcelable( SyncDialog.CALLBACK_KEY );
			ctw = new ContextThemeWrapper( ctw, R.style.DIALOG_THEME );	
			builder = new AlertDialog.Builder( ctw );
			SimpleButtonListener buttonListener = null;
			// receiver is null for showMessage, showOkDialog and any other caller that passes no
			// receiver.
			buttonListener = new SimpleButtonListener(receiver); 
			builder.setTitle( title )
			.setIcon(icon)
			.setMessage( msg )
			.setCancelable( false )
			.setNeutralButton(neutralButton, buttonListener );
			aDialog = builder.create();
		}
		else if ( DialogStyle.TWO_BUTTON_DLG.ordinal() == dialogArgs.getInt(SyncDialog.STYLE_ID) ) 
		{
			title = dialogArgs.getString(SyncDialog.TITLE_KEY);
			String msg = dialogArgs.getString(SyncDialog.MESSAGE_KEY);
			String positiveButton = dialogArgs.getString(SyncDialog.POSITIVE_BUTTON_TEXT);
			String negativeButton = dialogArgs.getString(SyncDialog.NEGATIVE_BUTTON_TEXT);
			ResultReceiver receiver = dialogArgs.getParcelable( SyncDialog.CALLBACK_KEY );
			ctw = new ContextThemeWrapper( ctw, R.style.DIALOG_THEME );	
			builder = new AlertDialog.Builder( ctw );
			TwoButtonListener buttonListener = null;
			// TwoButtonListener also receives this fragment along with the receiver.
			buttonListener = new TwoButtonListener(this, receiver); 
			builder.setTitle(title)
				   .setIcon(icon)
				   .setMessage( msg )
				   .setCancelable( false )
				   .setPositiveButton( positiveButton, buttonListener )
				   .setNegativeButton( negativeButton, buttonListener );
			aDialog = builder.create();
		}
		else if ( DialogStyle.ONE_BUTTON_EDIT_TXT_DLG.ordinal() == dialogArgs.getInt(SyncDialog.STYLE_ID) ) 
		{
			title = dialogArgs.getString(SyncDialog.TITLE_KEY);
			String msg = dialogArgs.getString(SyncDialog.MESSAGE_KEY);
			String neutralButton = dialogArgs.getString(SyncDialog.NEUTRAL_BUTTON_TEXT);
			String editTextDefault = dialogArgs.getString(SyncDialog.EDIT_TXT_DEFAULT);
			ResultReceiver receiver = dialogArgs.getParcelable( SyncDialog.CALLBACK_KEY );

			ctw = new ContextThemeWrapper( ctw , R.style.DIALOG_THEME );	
			EditText	editText;
			EditTextButtonListener buttonListener = null;
			LayoutInflater linf = LayoutInflater.from(ctw); 
			View dialogLayout = linf.inflate(R.layout.dialog_edit_text, null);
			editText = ((EditText) dialogLayout.findViewById(R.id.dialog_edit_text_field));
			// A null default, which showEditTextDialog allows, leaves the field as the layout
			// defines it.
			if (editTextDefault != null) {
				editText.setText(editTextDefault);
			}
			builder = new AlertDialog.Builder( ctw );
			buttonListener = new EditTextButtonListener(receiver, editText); 
			builder.setTitle(title)
				   .setIcon(icon)
				   .setView( dialogLayout )
				   .setMessage( msg )
				   .setCancelable( true )
				   .setNeutralButton( neutralButton, buttonListener )
				   .setOnCancelListener(new EditTextCancelListener(receiver))
				   .setOnKeyListener(new EditTextKeyListener(receiver));
			aDialog = builder.create();
			aDialog.setCancelable(true);
		}
		else if ( DialogStyle.PROGRESS_DLG.ordinal() == dialogArgs.getInt(SyncDialog.STYLE_ID) ) 
		{
			title = dialogArgs.getString(SyncDialog.TITLE_KEY);
			String msg = dialogArgs.getString(SyncDialog.MESSAGE_KEY);
			String neutralButton = dialogArgs.getString(SyncDialog.NEUTRAL_BUTTON_TEXT);
			// getInt returns 0 for a missing key, so a bundle without progress entries gives 0 of
			// 0.
			int currentValue = dialogArgs.getInt(SyncDialog.PROGRESS_BAR_CURRENT_VALUE);
			int maxValue = dialogArgs.getInt(SyncDialog.PROGRESS_BAR_MAX_VALUE);
			ResultReceiver receiver = dialogArgs.getParcelable( SyncDialog.CALLBACK_KEY );
			AppLog.debug(TAG, String.format("progressDialog: pCurrentValue:%d, pMaxValue:%d", (Integer)currentValue, (Integer)maxValue) );
			ctw = new ContextThemeWrapper( ctw, R.style.DIALOG_THEME );	
			pDialog	= new ProgressDialog( ctw );
			aDialog = pDialog;
			pDialog.setIndeterminate(false);
			pDialog.setMessage(msg);
			pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pDialog.setProgress(currentValue);
			pDialog.setMax(maxValue);
			// Without a receiver the dialog has no button. Being non-cancelable, it closes when
			// code removes it, for example through dismissDialog.
			if ( receiver != null ){
				pDialog.setButton( DialogInterface.BUTTON_NEUTRAL, neutralButton, new ProgressButtonListener(receiver) );
			}
		}
		else if ( DialogStyle.SPINNER_DLG.ordinal() == dialogArgs.getInt(SyncDialog.STYLE_ID) ) 
		{
			title = dialogArgs.getString(SyncDialog.TITLE_KEY);
			String msg = dialogArgs.getString(SyncDialog.MESSAGE_KEY);
			String neutralButton = dialogArgs.getString(SyncDialog.NEUTRAL_BUTTON_TEXT);
			ResultReceiver receiver = dialogArgs.getParcelable( SyncDialog.CALLBACK_KEY );
			ctw = new ContextThemeWrapper( ctw, R.style.DIALOG_THEME );	
			pDialog	= new ProgressDialog( ctw );
			aDialog = pDialog;
			pDialog.setIndeterminate(true);
			pDialog.setMessage(msg);
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			if ( null != receiver ){
				// The spinner puts its button in the negative slot while the progress style uses
				// the neutral slot. Both read the label from NEUTRAL_BUTTON_TEXT.
				pDialog.setButton( DialogInterface.BUTTON_NEGATIVE, neutralButton, new SpinnerButtonListener( receiver ) );
			}
		}
		else
		{
			// Throws AssertionFailedError for an ordinal that matches no branch.
			Assert.fail("Invalid dialog style attribute in SyncDialog");
		}
		// Return the dialog instance
		
		return aDialog;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// This dialog's bundle is copied into outState so that onCreateDialog can rebuild the
		// dialog from savedInstanceState.
		if(dialogArgs != null) {
			// dialogArgs is null only if onCreateDialog has not run yet.
			outState.putAll(dialogArgs);
		}
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onStart() {
		// After re-creation the ProgressDialog starts blank, so the progress is restored here from
		// this dialog's bundle, which progress updates write into.
		super.onStart();
		// checking current status progress dialog.
		final Dialog mDialog = getDialog();
		
		if(mDialog != null) {
			// Only the progress and spinner styles build a ProgressDialog, so the alert styles
			// skip this restore. For a spinner the progress keys are absent, so 0 of 0 is applied.
			if(mDialog instanceof ProgressDialog) {
				// set progress dialog UI based on the arguments
				Bundle args = dialogArgs;
				if(args != null){
					int currentValue = args.getInt(SyncDialog.PROGRESS_BAR_CURRENT_VALUE);
					int maxValue = args.getInt(SyncDialog.PROGRESS_BAR_MAX_VALUE);
					AppLog.debug(TAG, String.format("onStart: args.CURRENT_PROGRESS:%d, TOTAL:%d", (Integer)currentValue, (Integer)maxValue));
					ProgressDialog lDialog = (ProgressDialog) mDialog;
					lDialog.setProgress(currentValue);
					lDialog.setMax(maxValue);
				} else {
					AppLog.debug(TAG, "onStart: args was null!");
				}
			}
		}
	}
	
	/**
	 * Removes the fragment found by tag, using commitAllowingStateLoss so the call does not throw
	 * after the activity has saved its state. The removal is asynchronous. A null manager is
	 * logged and ignored, and a tag with no fragment does nothing.
	 */
	public static void dismissDialog(FragmentManager pFragmentManager, String pDialogFragmentTag ) {
		if(pFragmentManager==null){
			AppLog.info(TAG, "Fragmentmanager is null");
			return;
		}
		Fragment frag = pFragmentManager.findFragmentByTag( pDialogFragmentTag );
		if(frag != null) {
			FragmentTransaction ft;
			ft = pFragmentManager.beginTransaction();
			ft.remove(frag);
			ft.commitAllowingStateLoss();
		}
	}
	
	// Same as dismissDialog
	public static void hideDialog(FragmentManager pFragmentManager,String pDialogFragmentTag ) {
		SyncDialog.dismissDialog(pFragmentManager, pDialogFragmentTag);
	}
	
	// Same as dismissDialog
	public static void removeDialog(FragmentManager pFragmentManager,String pDialogFragmentTag ) {
		SyncDialog.dismissDialog(pFragmentManager, pDialogFragmentTag);
	}
	
	private final static String TAG = "SyncDialog"; 
	/*package*/ final static String STYLE_ID					= "SyncDialogFragment.Style";
	/*package*/ final static String ICON_KEY					= "SyncDialogFragment.Icon";
	/*package*/ final static String EDIT_TXT_DEFAULT			= "SyncDialogFragment.DefaultEditTxt";
	/*package*/ final static String TITLE_KEY					= "SyncDialogFragment.Title";
	/*package*/ final static String MESSAGE_KEY				= "SyncDialogFragment.Msg";
	/*package*/ final static String POSITIVE_BUTTON_TEXT		= "SyncDialogFragment.PositiveBtn";
	/*package*/ final static String NEGATIVE_BUTTON_TEXT		= "SyncDialogFragment.NegativeBtn";
	/*package*/ final static String NEUTRAL_BUTTON_TEXT		= "SyncDialogFragment.NeutralBtn";
	/*package*/ final static String PROGRESS_BAR_MAX_VALUE		= "SyncDialogFragment.progress.max";
	/*package*/ final static String PROGRESS_BAR_CURRENT_VALUE= "SyncDialogFragment.progress.current";
	/*package*/ final static String CALLBACK_KEY				= "SyncDialogFragment.ResultReceiver";	
	/**
	 * These checkbox keys share one flat bundle with the keys above and with the progress values,
	 * so every key name must stay distinct.
	 */
	private final static String CHECKBOX = "CHECKBOX";
	private final static String CHECKBOX_VALUE_PROPERTY = "CHECKBOX_VALUE_PROPERTY";
	private final static String CHECKBOX_TEXT = "CHECKBOX_TEXT";
	/**
	 * This dialog's bundle: its arguments, or its saved state after re-creation. Progress updates
	 * and state saving use it.
	 */
	private Bundle dialogArgs = null;	
} // public class SyncDialog extends DialogFragment
