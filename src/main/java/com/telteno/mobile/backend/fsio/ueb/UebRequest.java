/*
 * Builds a long poll to ueb/poll on the notification host from the device id, a keep-alive in
 * seconds and the states the device knows. The JSON body is assembled once in the constructor, so
 * toJson hands back the same object each time the request is sent. The answer is parsed into a
 * UebResponse.
 */
package com.telteno.mobile.backend.fsio.ueb;

import com.telteno.mobile.backend.request.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Iterator;

/**
 * A long poll for change notifications. It sends the states the device knows; the service answers
 * as soon as one of them is out of date, or empty after keepAlive seconds.
 */
public class UebRequest extends Request {
    private final int timeout;
    private final JSONObject body;
    private UebResponse uebResponse;

    public UebRequest(String deviceId, int timeout, int keepAliveSeconds, Collection states)
            throws JSONException {
        this.timeout = timeout;
        final JSONArray list = new JSONArray();
        // states must hold only UebNotification objects; any other element makes the cast throw
        // ClassCastException.
        for (Iterator iterator = states.iterator(); iterator.hasNext();) {
            final UebNotification state = (UebNotification) iterator.next();
            list.put(new JSONObject().put("objectType", state.getObjectType()).put("stateId", state.getStateId())
                    .put("owner", state.getOwner()));
        }
        body = new JSONObject().put("deviceId", deviceId).put("keepAlive", keepAliveSeconds).put("states", list);
    }

    @Override
    public Host getHost() {
        return Host.NOTIFICATION;
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getPath() {
        return "ueb/poll";
    }

    /**
     * In milliseconds, unlike keepAliveSeconds: with keepAlive 60 and timeout 30000, the socket
     * read gives up after 30 s, before the service's empty answer arrives.
     */
    @Override
    public int getTimeout() {
        return timeout;
    }

    @Override
    protected JSONObject toJson() {
        return body;
    }

    @Override
    protected void readResponse(JSONObject json) throws JSONException {
        // A parse failure here propagates, so uebResponse stays null for that call.
        uebResponse = new UebResponse(json);
    }

    public UebResponse getUebResponse() {
        return uebResponse;
    }
}
