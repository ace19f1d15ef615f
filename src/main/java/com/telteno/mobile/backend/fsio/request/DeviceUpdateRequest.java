/*
 * PUTs the app version, and the name when one is given, to "fsio/devices" with the device id as an
 * encoded query parameter. readResponse wraps the service's time and the subscription end in a
 * CloudItem that getCloudItem returns; it is null before an answer.
 */
package com.telteno.mobile.backend.fsio.request;

import com.telteno.mobile.backend.fsio.CloudItem;
import com.telteno.mobile.backend.fsio.FsioFailureResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

/**
 * Registers this device, or updates its app version and name. The answer carries the service's
 * time and the account's subscription end: {"device":{...},"time":ms,"subscriptionEnd":ms|null}.
 */
public class DeviceUpdateRequest extends FsioFailureResponse {
    private final String deviceId;
    private final String appVersion;
    private final String deviceName;
    private CloudItem cloudItem;

    public DeviceUpdateRequest(String deviceId, String appVersion, String deviceName) {
        this.deviceId = deviceId;
        this.appVersion = appVersion;
        this.deviceName = deviceName;
    }

    @Override
    public String getMethod() {
        return "PUT";
    }

    @Override
    public String getPath() {
        try {
            // UTF-8 encoding keeps characters such as "&" or "=" in the id from breaking the
            // query. The checked exception cannot arise for UTF-8 and is rethrown unchecked.
            return "fsio/devices?id=" + URLEncoder.encode(deviceId, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected JSONObject toJson() throws JSONException {
        final JSONObject json = new JSONObject().put("appVersion", appVersion);
        // Without a name the body carries only appVersion, for example {"appVersion":"2.1"}.
        if (deviceName != null) {
            json.put("name", deviceName);
        }
        return json;
    }

    @Override
    protected void readResponse(JSONObject body) throws JSONException {
        // A missing "time" throws JSONException. A null or absent subscriptionEnd skips getLong
        // and gives a null Date.
        cloudItem = new CloudItem(body.getLong("time"),
                body.isNull("subscriptionEnd") ? null : new Date(body.getLong("subscriptionEnd")));
    }

    public CloudItem getCloudItem() {
        return cloudItem;
    }
}
