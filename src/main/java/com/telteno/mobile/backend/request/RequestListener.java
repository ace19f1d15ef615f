package com.telteno.mobile.backend.request;

/**
 * Receives a finished request on the main thread.
 */
public interface RequestListener {
    void onResponse(Request request);
}
