/*
 * Offers two ways to sign in. The form path trims the e-mail, rejects empty fields, marks the
 * login as in progress and calls signIn. handleResponse clears that mark, then either stores the
 * session or shows an error. The provider path adds one button per name in EXTRA_IDP_NAMES, each
 * pointing at the URI at the same index. onActivityResult completes the login when a RESULT_OK
 * arrives under OPERATOR_REQUEST_CODE. Both paths end in finishLogin, which notifies the
 * application, starts StartupActivity and finishes this activity.
 */
package com.telteno.mobile.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.telteno.mobile.backend.client.SessionAccount;
import com.telteno.mobile.backend.oneid.SignInRequest;
import com.telteno.mobile.backend.request.BackendResponse;
import com.telteno.mobile.backend.request.TransferListener;
import com.telteno.mobile.sync.backup.AccountLookup;
import com.telteno.mobile.sync.util.AppLog;
import com.telteno.mobile.sync.util.AppSettings;

import java.util.ArrayList;

/**
 * Sign-in with e-mail and password, or through one of the identity providers' own pages.
 */
public class OperatorLoginActivity extends FragmentActivity implements TransferListener {
	static final String EXTRA_IDP_NAMES = "OperatorLoginActivity.idpNames";
	static final String EXTRA_IDP_URIS = "OperatorLoginActivity.idpUris";
	/**
	 * Checked in onActivityResult; results with any other request code go only to the superclass.
	 */
	static final int OPERATOR_REQUEST_CODE = 48879;
	private static final String TAG = "OperatorLoginActivity";
	private static final String ERROR_TAG = "OperatorLoginActivity.error";

	View progressView;
	private EditText emailField;
	private EditText passwordField;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.operator_login);
		progressView = findViewById(R.id.idploginProgressBar);
		emailField = (EditText) findViewById(R.id.emailLogin);
		passwordField = (EditText) findViewById(R.id.passwordLogin);
		findViewById(R.id.loginButtonLogin).setOnClickListener(new OperatorLoginClickListener(this));
		LinearLayout options = (LinearLayout) findViewById(R.id.idplogin_login_options_layout);
		ArrayList<String> names = getIntent().getStringArrayListExtra(EXTRA_IDP_NAMES);
		ArrayList<String> uris = getIntent().getStringArrayListExtra(EXTRA_IDP_URIS);
		// The loop is bounded by the names list alone, so uris must hold at least as many entries,
		// in the same order.
		for (int i = 0; names != null && i < names.size(); i++) {
			Button button = new Button(this);
			button.setText(getString(R.string.LOGIN_WITH_IDP, names.get(i)));
			button.setOnClickListener(new IdpClickListener(this, uris.get(i)));
			options.addView(button);
		}
	}

	/**
	 * Signs in with the entered e-mail and password. An empty field is marked and nothing is sent.
	 */
	final void login() {
		String email = emailField.getText().toString().trim();
		String password = passwordField.getText().toString();
		// For example, an e-mail of three spaces trims to empty, so the e-mail field is marked and
		// nothing is sent. The password is checked only after the e-mail passes, and it is sent
		// untrimmed.
		if (email.length() == 0) {
			emailField.setError(getString(R.string.LOGIN_ERROR_EMPTY_FIELD));
			return;
		}
		if (password.length() == 0) {
			passwordField.setError(getString(R.string.LOGIN_ERROR_EMPTY_FIELD));
			return;
		}
		progressView.setVisibility(View.VISIBLE);
		SyncApplication application = (SyncApplication) getApplication();
		// The in-progress flag is set before sending and cleared first in handleResponse, whatever
		// the outcome.
		application.getSessionManager().setLoginInProgress(true);
		application.getFsioClient().signIn(email, password, this);
	}

	@Override
	public final void handleResponse(BackendResponse response) {
		SignInRequest request = (SignInRequest) response;
		((SyncApplication) getApplication()).getSessionManager().setLoginInProgress(false);
		progressView.setVisibility(View.GONE);
		if (request.isSuccessful()) {
			storeSession((SyncApplication) getApplication(), request.getUid(), request.getUserName(),
					request.getTicket());
			finishLogin();
		} else {
			AppLog.warn(TAG, "sign-in failed: " + request.getFailureReason());
			// Shows the server's own message when one is present, and the generic authentication
			// failure text otherwise.
			showError(request.getServerError() != null && request.getServerError().getMessage() != null
					? request.getServerError().getMessage() : getString(R.string.ERROR_AUTHENTICATION_FAILED));
		}
	}

	final void showError(String message) {
		SyncDialog.showMessage(this, ERROR_TAG, message);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == OPERATOR_REQUEST_CODE) {
			// The progress bar is hidden for any result code; a cancelled provider page leaves the
			// user on this screen.
			progressView.setVisibility(View.GONE);
			if (resultCode == Activity.RESULT_OK) {
				finishLogin();
			}
		}
	}

	/**
	 * Stores the signed-in account for this and later runs of the app.
	 */
	static void storeSession(SyncApplication application, String uid, String userName, String ticket) {
		// Records the same sign-in in three places: the client's session, a system account of the
		// app's account type with no password, and AppSettings, which also marks the user as
		// logged in.
		application.getFsioClient().getSession().setAccount(new SessionAccount(uid, userName, ticket));
		AccountManager.get(application).addAccountExplicitly(
				new Account(userName, AccountLookup.getAccountType(application)), null, null);
		AppSettings.setAccount(userName);
		AppSettings.setSessionId(ticket);
		AppSettings.setLoggedIn(true);
	}

	private void finishLogin() {
		// Reads the account back from AppSettings, so the session must have been stored before
		// this runs.
		AppLog.debug(TAG, "signed in as " + AppSettings.getAccount(this));
		((SyncApplication) getApplication()).onUserLogin();
		startActivity(new Intent(this, StartupActivity.class));
		finish();
	}
}
