/*
 * Reads the service's "writable" flag from the fsio/synccheck answer; isWritable is false until
 * readResponse has run, and a missing flag makes getBoolean throw JSONException.
 */
package com.telteno.mobile.backend.fsio;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks whether the file service accepts writes again.
 */
public class SyncCheckRequest extends FsioFailureResponse {
    private boolean writable;

    @Override
    public String getPath() {
        return "fsio/synccheck";
    }

    @Override
    protected void readResponse(JSONObject body) throws JSONException {
        writable = body.getBoolean("writable");
    }

    public boolean isWritable() {
        return writable;
    }
}
