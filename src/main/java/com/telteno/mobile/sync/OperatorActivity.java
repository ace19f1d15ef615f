/*
 * Loads the provider page named by EXTRA_OPERATOR_URI in a WebView with JavaScript on, and shows a
 * progress bar while pages load. RedirectClient lets the WebView follow every URL except those
 * starting with the callback prefix, which go to onRedirect. An error in the redirect is logged
 * and shown in a dialog. Otherwise the user and token query parameters are read, and the token is
 * sent in a TicketRequest. handleResponse stores the session and finishes with RESULT_OK, or shows
 * an authentication error and leaves the page open.
 */
package com.telteno.mobile.sync;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telteno.mobile.backend.fsio.request.TicketRequest;
import com.telteno.mobile.backend.request.BackendResponse;
import com.telteno.mobile.backend.request.TransferListener;
import com.telteno.mobile.sync.util.AppLog;

/**
 * An identity provider's sign-in page. When the page redirects back to the sign-in service's
 * callback, its token is exchanged for a ticket and the activity ends with RESULT_OK; an error in
 * the redirect is shown to the user.
 */
public class OperatorActivity extends FragmentActivity implements TransferListener {
	static final String EXTRA_OPERATOR_URI = "com.telteno.mobile.sync.OperatorActivity.OPERATOR_URI";
	private static final String TAG = "OperatorActivity";
	private static final String ERROR_TAG = "OperatorActivity.error";

	private WebView webView;
	private View progressView;
	/**
	 * Taken from the redirect and kept until handleResponse, which stores it together with the uid
	 * and ticket of the reply.
	 */
	private String userName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.operator);
		progressView = findViewById(R.id.operatorProgressBar);
		findViewById(R.id.operator_menu_button).setOnClickListener(new OperatorMenuClickListener(this));
		webView = (WebView) findViewById(R.id.operator_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new RedirectClient());
		refresh();
	}

	public final void refresh() {
		webView.loadUrl(getIntent().getStringExtra(EXTRA_OPERATOR_URI));
	}

	final String getCallbackPrefix() {
		// The prefix test is a plain string comparison, so this must be the exact start of the
		// callback URL, scheme included.
		return getString(R.string.HOST_ONE_ID) + "/oneid/callback";
	}

	/**
	 * Follows the provider's pages until the redirect to the callback, which it handles itself.
	 */
	final class RedirectClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith(getCallbackPrefix())) {
				onRedirect(url);
				// Returning true stops the WebView from loading the callback URL itself.
				return true;
			}
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progressView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			progressView.setVisibility(View.GONE);
		}
	}

	final void onRedirect(String url) {
		String error = OAuthRedirectErrorUtil.getError(url);
		if (error != null) {
			String code = OAuthRedirectErrorUtil.getErrorCode(url);
			AppLog.warn(TAG, "provider sign-in failed: " + error + " " + code + " "
					+ OAuthRedirectErrorUtil.getErrorDescription(url));
			// When the redirect has an error code, that code picks the message; otherwise the
			// error value does.
			showError(OAuthRedirectErrorUtil.mapError(code != null ? code : error));
			return;
		}
		Uri uri = Uri.parse(url);
		userName = uri.getQueryParameter("user");
		progressView.setVisibility(View.VISIBLE);
		((SyncApplication) getApplication()).getFsioClient().send(new TicketRequest(uri.getQueryParameter("token")), this);
	}

	private void showError(OAuthErrorInfo info) {
		String message = getString(info.getMessageResId());
		if (info.getUrl().length() > 0) {
			message = message + "\n" + info.getUrl();
		}
		SyncDialog.showDialogWithButton(getString(R.string.PRODUCT_NAME_LONG), this, ERROR_TAG, message,
				getString(info.getButtonTextResId()), null);
	}

	@Override
	public final void handleResponse(BackendResponse response) {
		TicketRequest request = (TicketRequest) response;
		// Hides the progress bar that onRedirect showed, on success and on failure alike.
		progressView.setVisibility(View.GONE);
		if (request.isSuccessful()) {
			OperatorLoginActivity.storeSession((SyncApplication) getApplication(), request.getUid(), userName,
					request.getTicket());
			setResult(Activity.RESULT_OK);
			finish();
		} else {
			showError(new OAuthErrorInfo(R.string.ERROR_AUTHENTICATION_FAILED));
		}
	}
}
