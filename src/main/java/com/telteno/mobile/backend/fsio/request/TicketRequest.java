/*
 * Posts a sign-in token to fsio/ticket on the ticket host and reads back the user id and the
 * ticket. Both getters return null until a response has been read.
 */
package com.telteno.mobile.backend.fsio.request;

import com.telteno.mobile.backend.fsio.FsioFailureResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exchanges a sign-in token for a ticket of the file service.
 */
public class TicketRequest extends FsioFailureResponse {
    private final String token;
    private String uid;
    private String ticket;

    public TicketRequest(String token) {
        this.token = token;
    }

    @Override
    public Host getHost() {
        // Sent to the ticket host rather than the default data host.
        return Host.TICKET;
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getPath() {
        return "fsio/ticket";
    }

    @Override
    protected JSONObject toJson() throws JSONException {
        return new JSONObject().put("token", token);
    }

    @Override
    protected void readResponse(JSONObject body) throws JSONException {
        // Both keys are required: getString throws on a missing one, and uid may already be set
        // when reading ticket then fails.
        uid = body.getString("uid");
        ticket = body.getString("ticket");
    }

    public String getUid() {
        return uid;
    }

    public String getTicket() {
        return ticket;
    }
}
