/*
 * Builds the journal query from its constructor arguments in getPath and keeps the parsed
 * FsioJournalPage and the optional sync token from the answer; both stay null until readResponse
 * runs.
 */
package com.telteno.mobile.backend.fsio.journal;

import com.telteno.mobile.backend.fsio.FsioFailureResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Reads a page of the journal of one scope: the entries with ids above gt and below lt (either
 * bound may be null).
 */
public class FsioJournalResponse extends FsioFailureResponse {
    private final Long greaterThan;
    private final Long lessThan;
    private final boolean withItems;
    private final String scope;
    private final String root;
    private final String context;
    private FsioJournalPage page;
    private String syncToken;

    public FsioJournalResponse(Long greaterThan, Long lessThan, boolean withItems, String scope, String root,
            String context) {
        this.greaterThan = greaterThan;
        this.lessThan = lessThan;
        this.withItems = withItems;
        this.scope = scope;
        this.root = root;
        this.context = context;
    }

    @Override
    public String getPath() {
        // The items flag is always sent first, so every later parameter starts with '&': gt 100,
        // no lt and scope "a b" give "fsio/journal?items=true&gt=100&scope=a+b".
        final StringBuilder path = new StringBuilder("fsio/journal?items=").append(withItems);
        if (greaterThan != null) {
            path.append("&gt=").append(greaterThan);
        }
        if (lessThan != null) {
            path.append("&lt=").append(lessThan);
        }
        append(path, "scope", scope);
        append(path, "root", root);
        append(path, "context", context);
        return path.toString();
    }

    private static void append(StringBuilder path, String name, String value) {
        if (value != null) {
            try {
                // URLEncoder uses form encoding, so a space becomes '+'; the numeric bounds need
                // no encoding and are appended directly.
                path.append('&').append(name).append('=').append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this branch is not
                // expected to run.
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    protected void readResponse(JSONObject body) throws JSONException {
        // A missing entries array throws JSONException before syncToken is read.
        page = new FsioJournalPage(body);
        syncToken = body.optString("syncToken", null);
    }

    public FsioJournalPage getPage() {
        return page;
    }

    public String getSyncToken() {
        return syncToken;
    }
}
