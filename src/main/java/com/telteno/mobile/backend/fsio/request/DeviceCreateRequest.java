/*
 * Registers a device by POSTing its name to "fsio/devices". readResponse reads the new device's id
 * and folder from the answer's "device" object. getDeviceId and getFolder return null until an
 * answer has been read.
 */
package com.telteno.mobile.backend.fsio.request;

import com.telteno.mobile.backend.fsio.FsioFailureResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers this device under the given name; the answer carries the device's id and folder.
 */
public class DeviceCreateRequest extends FsioFailureResponse {
    private final String name;
    private String deviceId;
    private String folder;

    public DeviceCreateRequest(String name) {
        this.name = name;
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getPath() {
        return "fsio/devices";
    }

    @Override
    protected JSONObject toJson() throws JSONException {
        return new JSONObject().put("name", name);
    }

    @Override
    protected void readResponse(JSONObject body) throws JSONException {
        // A missing "device" object or a missing "id" throws JSONException. A missing "folder"
        // falls back to an empty string instead.
        final JSONObject device = body.getJSONObject("device");
        deviceId = device.getString("id");
        folder = device.optString("folder", "");
    }

    public String getName() {
        return name;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getFolder() {
        return folder;
    }
}
