/*
 * Sends requests to the file service: perform adds session and client headers, picks the host the
 * request names, and runs the request on one lazily created HTTP client that close releases. The
 * DeviceSession lives as long as the instance, and its ticket and device id are read again on
 * every call, so changes take effect on the next request.
 */
package com.telteno.mobile.backend.fsio;

import com.telteno.mobile.backend.client.DeviceSession;
import com.telteno.mobile.backend.request.HttpConnections;
import com.telteno.mobile.backend.request.Request;

import org.apache.http.impl.client.CloseableHttpClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The file service: its hosts, the device session, and the connection requests to it travel over.
 */
public class FsioApi {
    private final String contentHost;
    private final String dataHost;
    private final String notificationHost;
    private final String ticketHost;
    private final String dac;
    private final String appVersion;
    private final DeviceSession deviceSession = new DeviceSession();
    /**
     * Null until the first request and again after close; reads and writes happen under this
     * object's lock.
     */
    private CloseableHttpClient http;

    public FsioApi(String contentHost, String dataHost, String notificationHost, String ticketHost,
            String dac, String appVersion) {
        this.contentHost = contentHost;
        this.dataHost = dataHost;
        this.notificationHost = notificationHost;
        this.ticketHost = ticketHost;
        this.dac = dac;
        this.appVersion = appVersion;
    }

    public DeviceSession getDeviceSession() {
        return deviceSession;
    }

    public String getHostUrl(Request.Host host) {
        switch (host) {
        case CONTENT:
            return contentHost;
        case TICKET:
            return ticketHost;
        case NOTIFICATION:
            return notificationHost;
        default:
            // Any host other than CONTENT, TICKET and NOTIFICATION goes to the data host.
            return dataHost;
        }
    }

    public void perform(Request request) {
        final Map<String, String> headers = new HashMap<String, String>();
        // The session's account must be non-null here; a null ticket only omits the Authorization
        // header.
        final String ticket = deviceSession.getAccount().getTicket();
        if (ticket != null) {
            headers.put("Authorization", "FsioToken " + ticket);
        }
        if (deviceSession.getDeviceId() != null) {
            headers.put("X-Device-Id", deviceSession.getDeviceId());
        }
        headers.put("X-Client-Dac", dac);
        headers.put("X-App-Version", appVersion);
        request.perform(getHttpClient(), getHostUrl(request.getHost()), headers);
    }

    private synchronized CloseableHttpClient getHttpClient() {
        if (http == null) {
            http = HttpConnections.create();
        }
        return http;
    }

    public synchronized void close() {
        if (http != null) {
            try {
                http.close();
            } catch (IOException e) {
                // nothing left to release
            }
            // Cleared even when close fails, so the next perform builds a fresh client.
            http = null;
        }
    }
}
