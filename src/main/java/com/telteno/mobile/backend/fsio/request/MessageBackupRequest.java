/*
 * POSTs a batch of messages with the source name and device id to "fsio/sources/messages".
 * readResponse keeps the id of the source named in the answer, which getSourceId returns.
 */
package com.telteno.mobile.backend.fsio.request;

import com.telteno.mobile.backend.fsio.FsioFailureResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds messages to a device's message backup (source), which the service creates on first use.
 */
public class MessageBackupRequest extends FsioFailureResponse {
    private final String source;
    private final String deviceId;
    private final JSONArray messages;
    private String sourceId;

    public MessageBackupRequest(String source, String deviceId, JSONArray messages) {
        this.source = source;
        this.deviceId = deviceId;
        this.messages = messages;
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getPath() {
        return "fsio/sources/messages";
    }

    @Override
    protected JSONObject toJson() throws JSONException {
        return new JSONObject().put("source", source).put("device", deviceId).put("messages", messages);
    }

    @Override
    protected void readResponse(JSONObject body) {
        final JSONObject result = body.optJSONObject("source");
        // sourceId stays null when the answer has no "source" object or that object has no "id".
        sourceId = result != null ? result.optString("id", null) : null;
    }

    public final String getSourceId() {
        return sourceId;
    }
}
