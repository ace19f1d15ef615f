/*
 * Sends a single JSON payload to AnalyticsWrapper.FS_STATS_URL as an HTTP POST when run, and
 * blocks on network I/O until the response code arrives. Failures are only logged and never
 * rethrown, and the connection is released whether the send succeeds or fails.
 */
package com.telteno.mobile.analytics;

import com.telteno.mobile.sync.util.AppLog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

final class AnalyticsPoster implements Runnable {
    final JSONObject payload;

    AnalyticsPoster(final JSONObject payload) {
        super();
        this.payload = payload;
    }

    @Override
    public final void run() {
        // Prepare and send the message to FS Stats via a POST request
        URL url;
        HttpURLConnection urlConnection = null;
        try {
            // Encoding first gives the exact byte count that setFixedLengthStreamingMode needs.
            // That mode sends the body without buffering it and expects exactly that many bytes to
            // be written.
            final byte[] encoded = payload.toString().getBytes("UTF-8");
            url = new URL(AnalyticsWrapper.FS_STATS_URL);
            urlConnection = (HttpURLConnection) url.openConnection();
            // Reads may wait up to 10 s and connecting up to 15 s; when either runs out, the
            // resulting IOException is caught and logged below.
            urlConnection.setReadTimeout(10000 /* milliseconds */);
            urlConnection.setConnectTimeout(15000 /* milliseconds */);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            urlConnection.setFixedLengthStreamingMode(encoded.length);
            urlConnection.setRequestProperty("Content-Type", "application/json");
            final OutputStream os = urlConnection.getOutputStream();
            try {
                os.write(encoded);
                // getResponseCode finishes the request and waits for the server's reply, so this
                // line is logged only after the exchange completes.
                AppLog.log("AnalyticsWrapper", "FS Stats analytics request sent. Response code: " + urlConnection.getResponseCode());
            } finally {
                os.close();
            }

        } catch (final MalformedURLException e) {
            AppLog.log("AnalyticsWrapper", "Invalid FS Stats analytics URL: " + AnalyticsWrapper.FS_STATS_URL);
        } catch (final IOException e) {
            AppLog.log("AnalyticsWrapper", "Acme Stats analytics failed: " + e.getLocalizedMessage());
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }
}
