/*
 * Sends a PUT to "fsio/sources/contacts" carrying the source, the device id and the contacts
 * array. No answer fields are read back.
 */
package com.telteno.mobile.backend.fsio.request;

import com.telteno.mobile.backend.fsio.FsioFailureResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replaces a device's contacts backup with the given contacts.
 */
public class ContactBackupRequest extends FsioFailureResponse {
    private final String source;
    private final String deviceId;
    private final JSONArray contacts;

    public ContactBackupRequest(String source, String deviceId, JSONArray contacts) {
        this.source = source;
        this.deviceId = deviceId;
        this.contacts = contacts;
    }

    @Override
    public String getMethod() {
        return "PUT";
    }

    @Override
    public String getPath() {
        return "fsio/sources/contacts";
    }

    @Override
    protected JSONObject toJson() throws JSONException {
        // The device id goes under the key "device", not "deviceId", so the body is
        // {"source":...,"device":...,"contacts":[...]}.
        return new JSONObject().put("source", source).put("device", deviceId).put("contacts", contacts);
    }
}
