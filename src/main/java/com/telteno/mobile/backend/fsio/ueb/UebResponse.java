/*
 * Parses a poll answer into an optional server error and a list of notifications. Either part may
 * be absent: a missing error leaves getError null, and a missing list leaves the collection empty.
 */
package com.telteno.mobile.backend.fsio.ueb;

import com.telteno.mobile.backend.fsio.ServerError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The answer to a poll: {"notifications":[{"objectType","stateId","owner"}]} or
 * {"error":{"code","message"}}.
 */
public class UebResponse {
    private final ServerError error;
    private final List<UebNotification> notifications = new ArrayList<UebNotification>();

    public UebResponse(JSONObject json) throws JSONException {
        final JSONObject errorJson = json.optJSONObject("error");
        // A missing code becomes 0 and a missing message becomes null.
        error = errorJson != null ? new ServerError(errorJson.optInt("code"), errorJson.optString("message", null))
                : null;
        final JSONArray list = json.optJSONArray("notifications");
        for (int i = 0; list != null && i < list.length(); i++) {
            // Entries are strict: a non-object entry, or one lacking any of the three keys, throws
            // and aborts the whole parse.
            final JSONObject item = list.getJSONObject(i);
            notifications.add(new UebNotification(item.getString("objectType"), item.getString("stateId"),
                    item.getString("owner")));
        }
    }

    public ServerError getError() {
        return error;
    }

    public Collection getNotifications() {
        return notifications;
    }
}
