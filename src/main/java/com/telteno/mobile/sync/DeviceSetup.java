/*
 * Setup screen that asks for a device name, prefilled with the model. It sends a
 * DeviceCreateRequest and waits for the answer. A successful answer stores the returned id, name
 * and data folder, initializes the application and returns RESULT_OK to the caller. A failed one
 * shows a message and leaves the screen open for another try. The screen registers itself as the
 * response listener.
 */
package com.telteno.mobile.sync;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telteno.mobile.backend.fsio.request.DeviceCreateRequest;
import com.telteno.mobile.backend.request.BackendResponse;
import com.telteno.mobile.backend.request.TransferListener;
import com.telteno.mobile.sync.util.AppLog;
import com.telteno.mobile.sync.util.AppSettings;

/**
 * Names this device and registers it with the cloud. Started for result 2; RESULT_OK once the
 * device id and name are stored.
 */
public class DeviceSetup extends FragmentActivity implements View.OnClickListener, TransferListener {
	static final int REQUEST_CODE = 2;
	private static final String EXTRA_DEVICE_REMOVED = "DeviceSetup.deviceRemoved";
	private static final String TAG = "DeviceSetup";

	private EditText nameField;
	private Button continueButton;

	/**
	 * Callers receive the outcome in onActivityResult under REQUEST_CODE. deviceRemoved only picks
	 * which label text is shown.
	 */
	public static void start(Activity activity, boolean deviceRemoved) {
		Intent intent = new Intent(activity, DeviceSetup.class);
		intent.putExtra(EXTRA_DEVICE_REMOVED, deviceRemoved);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_setup);
		TextView info = (TextView) findViewById(R.id.settingsAutoUploadDirText);
		info.setText(getIntent().getBooleanExtra(EXTRA_DEVICE_REMOVED, false)
				? R.string.DEVICE_SETUP_REMOVED_LABEL : R.string.DEVICE_SETUP_LABEL);
		nameField = (EditText) findViewById(R.id.autoBackupWizardDeviceNameField);
		// The model is filled in only on first creation, so a name the user typed survives a
		// configuration change.
		if (savedInstanceState == null) {
			nameField.setText(Build.MODEL);
		}
		continueButton = (Button) findViewById(R.id.autoBackupWizardContinueButton);
		continueButton.setOnClickListener(this);
	}

	@Override
	public final void onClick(View view) {
		String name = nameField.getText().toString().trim();
		// A name that is only whitespace trims to empty and is rejected with a field error; no
		// request is sent.
		if (name.length() == 0) {
			nameField.setError(getString(R.string.ERROR_NAME_EMPTY));
			return;
		}
		// The button stays disabled until handleResponse runs, so a second tap cannot send a
		// duplicate create request.
		continueButton.setEnabled(false);
		((SyncApplication) getApplication()).getFsioClient().send(new DeviceCreateRequest(name), this);
	}

	@Override
	public final void handleResponse(BackendResponse response) {
		// The response delivered here is the sent DeviceCreateRequest itself, which is why the
		// cast holds and the results are read from it.
		DeviceCreateRequest request = (DeviceCreateRequest) response;
		continueButton.setEnabled(true);
		if (request.isSuccessful()) {
			AppLog.debug(TAG, "device created: " + request.getDeviceId());
			AppSettings.setDeviceId(request.getDeviceId());
			AppSettings.setDeviceName(request.getName());
			AppSettings.setDataFolder(request.getFolder());
			// The id, name and folder are stored before ensureInitialized runs and before the
			// result is set.
			SyncApplication.ensureInitialized();
			setResult(Activity.RESULT_OK);
			finish();
		} else {
			// When the server gives no reason, the generic failure text is shown. The button has
			// already been re-enabled for a retry.
			String reason = request.getFailureReason();
			SyncDialog.showMessage(this, "DeviceSetup.error",
					reason != null ? reason : getString(R.string.ERROR_OPERATION_FAILED));
		}
	}
}
