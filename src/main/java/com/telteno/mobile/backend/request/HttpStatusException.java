/*
 * IOException for an answer outside 2xx that keeps the status code.
 */
package com.telteno.mobile.backend.request;

import java.io.IOException;

/**
 * The server answered with a status outside 2xx.
 */
public class HttpStatusException extends IOException {
    private final int statusCode;

    public HttpStatusException(int statusCode, String message) {
        // A 404 with message "Not Found" reads "HTTP 404: Not Found"; a null message leaves just
        // "HTTP 404".
        super("HTTP " + statusCode + (message != null ? ": " + message : ""));
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
