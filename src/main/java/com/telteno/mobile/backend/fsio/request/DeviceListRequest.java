/*
 * Lists the user's sources from "fsio/sources". readResponse turns each object in the "sources"
 * array into a CloudSource in the devices list. getDevices returns that same list object, so
 * reading a later answer changes what earlier callers hold.
 */
package com.telteno.mobile.backend.fsio.request;

import com.telteno.mobile.backend.fsio.CloudModels.CloudSource;
import com.telteno.mobile.backend.fsio.FsioFailureResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's sources (devices and linked services) with their backup counts.
 */
public class DeviceListRequest extends FsioFailureResponse {
    private final List<CloudSource> devices = new ArrayList<CloudSource>();

    @Override
    public String getPath() {
        return "fsio/sources";
    }

    @Override
    protected void readResponse(JSONObject body) {
        // Cleared first so that reading a second answer replaces the list rather than appending to
        // it.
        devices.clear();
        final JSONArray sources = body.optJSONArray("sources");
        // A missing "sources" array leaves the list empty. Entries that are not JSON objects are
        // skipped, so the list can be shorter than the array.
        for (int i = 0; sources != null && i < sources.length(); i++) {
            final JSONObject item = sources.optJSONObject(i);
            if (item == null) {
                continue;
            }
            final CloudSource source = new CloudSource();
            source.id = item.optString("id", null);
            source.name = item.optString("name", null);
            source.folder = item.optString("folder", null);
            source.rootId = item.optString("rootId", null);
            source.type = CloudSource.typeOf(item.optString("type", null));
            // enabled defaults to true when absent. synced defaults to false, and both counts
            // default to 0; missing strings stay null.
            source.enabled = item.optBoolean("enabled", true);
            source.synced = item.optBoolean("synced");
            source.messageCount = item.optInt("messageCount");
            source.contactCount = item.optInt("contactCount");
            source.backupTime = item.optString("backupTime", null);
            devices.add(source);
        }
    }

    public final List<CloudSource> getDevices() {
        return devices;
    }
}
