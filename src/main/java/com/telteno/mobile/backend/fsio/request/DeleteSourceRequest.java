/*
 * Sends a DELETE for one message source, naming it through a URL-encoded "id" query parameter.
 */
package com.telteno.mobile.backend.fsio.request;

import com.telteno.mobile.backend.fsio.FsioFailureResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Deletes the messages backed up from one source (device).
 */
public class DeleteSourceRequest extends FsioFailureResponse {
    private final String sourceId;

    public DeleteSourceRequest(String sourceId) {
        this.sourceId = sourceId;
    }

    @Override
    public String getMethod() {
        return "DELETE";
    }

    @Override
    public String getPath() {
        try {
            // Encoding keeps a "&" or space in the id from breaking the query; a space becomes
            // "+". UTF-8 is always supported, so the checked exception is only rethrown unchecked.
            return "fsio/sources/messages?id=" + URLEncoder.encode(sourceId, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
