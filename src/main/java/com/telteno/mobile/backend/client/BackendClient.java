package com.telteno.mobile.backend.client;

import com.telteno.mobile.backend.request.Request;

/**
 * Carries requests to the hosts they name, with the session's credentials.
 */
public interface BackendClient {

    boolean isConnected();

    /**
     * Performs the request and stores its outcome in it. Blocks.
     */
    void perform(Request request);
}
