/*
 * Sends requests to one host over an HTTP client that is created on first use and then shared,
 * adding an X-App-Version header to each request. perform blocks until the request has run.
 */
package com.telteno.mobile.backend.oneid;

import com.telteno.mobile.backend.request.HttpConnections;
import com.telteno.mobile.backend.request.Request;

import org.apache.http.impl.client.CloseableHttpClient;

import java.util.HashMap;
import java.util.Map;

/**
 * The sign-in service, which turns a user name and password into a sign-in token.
 */
public class OneIdClient {
    private final String host;
    private final String appVersion;
    private CloseableHttpClient http;

    public OneIdClient(String host, String appVersion) {
        // Ensures a trailing slash, because Request appends its path without a leading one: host
        // "h" becomes "h/", and the path "oneid/signin" joins after the slash.
        this.host = host.endsWith("/") ? host : host + "/";
        this.appVersion = appVersion;
    }

    public String getHost() {
        return host;
    }

    public void perform(Request request) {
        final Map<String, String> headers = new HashMap<String, String>();
        headers.put("X-App-Version", appVersion);
        request.perform(getHttpClient(), host, headers);
    }

    /**
     * Synchronized so that concurrent first calls create only one client.
     */
    private synchronized CloseableHttpClient getHttpClient() {
        if (http == null) {
            http = HttpConnections.create();
        }
        return http;
    }
}
