/*
 * Activity that carries a single dialog so services, notifications and callbacks can show
 * messages. Static factories build the starting intent, and the kind extra picks the branch in
 * onCreate. Message and downloads kinds build an AlertDialog with one neutral button. The
 * subscription kind hosts SubscriptionNagDialogFragment. Each of these dialogs calls finish when
 * it is closed, and the neutral button also sends result code 2 to an optional ResultReceiver.
 */
package com.telteno.mobile.sync;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.app.FragmentActivity;

import com.telteno.mobile.sync.dialogs.SubscriptionNagCallback;
import com.telteno.mobile.sync.dialogs.SubscriptionNagDialogFragment;

import java.io.File;

/**
 * Shows one dialog on top of whatever is on screen, for messages that arrive from services,
 * notifications or callbacks without an activity of their own. The activity ends with the dialog.
 */
public class DialogActivity extends FragmentActivity
		implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener, SubscriptionNagCallback {
	private static final String EXTRA_KIND = "DialogActivity.kind";
	private static final String EXTRA_TITLE = "DialogActivity.title";
	private static final String EXTRA_MESSAGE = "DialogActivity.message";
	private static final String EXTRA_BUTTON = "DialogActivity.button";
	private static final String EXTRA_RECEIVER = "DialogActivity.receiver";
	private static final String EXTRA_ICON = "DialogActivity.icon";
	private static final String EXTRA_DIRECTORY = "DialogActivity.directory";
	private static final String SUBSCRIPTION_TAG = "DialogActivity.subscription";

	/**
	 * The kind extra defaults to KIND_MESSAGE when it is missing, so an intent without it shows a
	 * plain message.
	 */
	private static final int KIND_MESSAGE = 0;
	private static final int KIND_DOWNLOADS = 1;
	private static final int KIND_SUBSCRIPTION = 2;

	/**
	 * Read from the intent in onCreate. It stays null for the subscription kind and when no
	 * receiver was passed, and onClick then sends nothing.
	 */
	private ResultReceiver receiver;

	/**
	 * The four-argument form passes no receiver and icon 0, so no icon is set.
	 */
	public static Intent createIntent(Context context, String title, String message, String button) {
		return createIntent(context, title, message, button, null, 0);
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets the intent start from a service or the application context. A
	 * null button becomes the OK string in onCreate.
	 */
	public static Intent createIntent(Context context, String title, String message, String button,
			ResultReceiver receiver, int icon) {
		Intent intent = new Intent(context, DialogActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(EXTRA_KIND, KIND_MESSAGE);
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_MESSAGE, message);
		intent.putExtra(EXTRA_BUTTON, button);
		intent.putExtra(EXTRA_RECEIVER, receiver);
		intent.putExtra(EXTRA_ICON, icon);
		return intent;
	}

	/**
	 * Every factory below builds its intent through createIntent, so each one gives the message
	 * kind with the same extras.
	 */
	public static Intent createDialogIntent(Context context, String title, String message, String button) {
		return createIntent(context, title, message, button, null, 0);
	}

	public static Intent createDialogIntent(Context context, String title, String message, String button,
			ResultReceiver receiver, int icon) {
		return createIntent(context, title, message, button, receiver, icon);
	}

	public static Intent createMessageIntent(Context context, String title, String message, String button) {
		return createIntent(context, title, message, button, null, 0);
	}

	public static Intent createIntroIntent(Context context, String title, String text, String button,
			ResultReceiver receiver, int icon) {
		return createIntent(context, title, text, button, receiver, icon);
	}

	/**
	 * The title is always the long product name, with a warning icon and the default OK button.
	 */
	public static Intent createErrorIntent(Context context, String message) {
		return createIntent(context, context.getString(R.string.PRODUCT_NAME_LONG), message, null, null,
				R.drawable.ic_warning);
	}

	public static Intent createBackupDoneIntent(Context context, String message) {
		return createIntent(context, context.getString(R.string.BACKUP_DONE_TITLE), message, null);
	}

	public static Intent createDownloadProgressIntent(Context context) {
		return createIntent(context, context.getString(R.string.PRODUCT_NAME_LONG),
				context.getString(R.string.FILE_TRANSFER_DOWNLOADING_LABEL), null);
	}

	public static Intent createUploadProgressIntent(Context context) {
		return createIntent(context, context.getString(R.string.PRODUCT_NAME_LONG),
				context.getString(R.string.FILE_TRANSFER_UPLOADING_LABEL), null);
	}

	public static Intent createOfflineProgressIntent(Context context) {
		return createIntent(context, context.getString(R.string.PRODUCT_NAME_LONG),
				context.getString(R.string.OFFLINE_DOWNLOADING_LABEL), null);
	}

	/**
	 * Lists the files of the given folder.
	 */
	public static Intent createDownloadsIntent(Context context, File directory, String title) {
		// The message starts as null and is replaced in onCreate by the folder's file listing. The
		// folder is read when the activity opens, not when the intent is built.
		Intent intent = createIntent(context, title, null, null);
		intent.putExtra(EXTRA_KIND, KIND_DOWNLOADS);
		intent.putExtra(EXTRA_DIRECTORY, directory.getAbsolutePath());
		return intent;
	}

	/**
	 * Hosts the subscription notice; the caller adds its extras, which become the arguments of
	 * SubscriptionNagDialogFragment.
	 */
	public static Intent createSubscriptionIntent(Context context) {
		// Unlike createIntent, this sets no title, message, button, receiver or icon. The dialog
		// content comes only from the extras the caller adds.
		Intent intent = new Intent(context, DialogActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(EXTRA_KIND, KIND_SUBSCRIPTION);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		int kind = intent.getIntExtra(EXTRA_KIND, KIND_MESSAGE);
		if (kind == KIND_SUBSCRIPTION) {
			// The nag listener is set on every creation, including recreation. The fragment is
			// added only the first time, since the fragment manager brings it back after a
			// configuration change.
			SubscriptionNagDialogFragment.setNagListener(this);
			if (savedInstanceState == null) {
				SubscriptionNagDialogFragment fragment = new SubscriptionNagDialogFragment();
				fragment.setArguments(intent.getExtras());
				fragment.show(getSupportFragmentManager(), SUBSCRIPTION_TAG);
			}
			return;
		}
		receiver = intent.getParcelableExtra(EXTRA_RECEIVER);
		String message = intent.getStringExtra(EXTRA_MESSAGE);
		if (kind == KIND_DOWNLOADS) {
			// For the downloads kind, the listing replaces any message extra.
			message = listFiles(new File(intent.getStringExtra(EXTRA_DIRECTORY)));
		}
		String button = intent.getStringExtra(EXTRA_BUTTON);
		if (button == null) {
			button = getString(R.string.OK);
		}
		// The only button is neutral and uses this activity as its click listener, and a back-key
		// cancel goes to onCancel.
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(intent.getStringExtra(EXTRA_TITLE))
				.setMessage(message)
				.setNeutralButton(button, this)
				.setOnCancelListener(this);
		int icon = intent.getIntExtra(EXTRA_ICON, 0);
		// An icon of 0, the default, leaves the dialog without an icon.
		if (icon > 0) {
			builder.setIcon(icon);
		}
		builder.show();
	}

	private String listFiles(File directory) {
		StringBuilder text = new StringBuilder();
		// list returns null when the path is not a readable folder, and the text then stays empty.
		// Names are separated by newlines without a trailing one, so files a.jpg and b.jpg become
		// "a.jpg\nb.jpg".
		String[] names = directory.list();
		if (names != null) {
			for (String name : names) {
				if (text.length() > 0) {
					text.append('\n');
				}
				text.append(name);
			}
		}
		return text.toString();
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (receiver != null) {
			// The receiver gets result code 2 and no data before the activity finishes.
			receiver.send(2, null);
		}
		finish();
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Cancelling finishes without telling the receiver, so it hears only about the button.
		finish();
	}

	@Override
	public final void onNagDialogClosed() {
		// Closing the subscription notice ends the activity that hosts it.
		finish();
	}
}
