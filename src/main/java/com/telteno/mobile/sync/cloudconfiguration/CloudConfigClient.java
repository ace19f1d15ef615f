/*
 * fetch sends a GET carrying the operator id. The client later passes that same request object,
 * now holding its response, back to handleResponse. Success hands the parsed body to
 * onConfigReceived, and failure hands the response code to onConfigFailed.
 */
package com.telteno.mobile.sync.cloudconfiguration;

import android.net.Uri;

import com.telteno.mobile.backend.client.FsioClient;
import com.telteno.mobile.backend.request.BackendResponse;
import com.telteno.mobile.backend.request.Request;
import com.telteno.mobile.backend.request.TransferListener;
import com.telteno.mobile.sync.util.AppSettings;

import org.json.JSONObject;

/**
 * Fetches the operator's settings (tracking, purchase) from the file service.
 */
public class CloudConfigClient implements TransferListener {

	/**
	 * Told the fetched settings, or the HTTP status of a failed fetch (0 = no answer).
	 */
	public interface Callback {
		void onConfigReceived(JSONObject config);

		void onConfigFailed(int status);
	}

	private final FsioClient client;
	private final Callback callback;

	public CloudConfigClient(FsioClient client, Callback callback) {
		this.client = client;
		this.callback = callback;
	}

	public final void fetch() {
		// Each call sends a new request that is never cancelled, so overlapping fetches each
		// report to the callback.
		client.send(new ConfigRequest(AppSettings.getOperatorId()), this);
	}

	@Override
	public final void handleResponse(BackendResponse response) {
		// This listener must be used only for ConfigRequest, because any other response type
		// throws ClassCastException here.
		ConfigRequest request = (ConfigRequest) response;
		if (request.isSuccessful()) {
			callback.onConfigReceived(request.config);
		} else {
			callback.onConfigFailed(request.getResponseCode());
		}
	}

	static final class ConfigRequest extends Request {
		private final String operatorId;
		JSONObject config;

		ConfigRequest(String operatorId) {
			this.operatorId = operatorId;
		}

		@Override
		public String getMethod() {
			return "GET";
		}

		@Override
		public String getPath() {
			// Uri.encode percent-escapes the id, so characters such as "&" or spaces cannot split
			// the query string.
			return "fsio/cloudconfig?operator=" + Uri.encode(operatorId);
		}

		@Override
		protected void readResponse(JSONObject body) {
			// The whole response body is kept as the configuration, and no fields are checked.
			config = body;
		}
	}
}
