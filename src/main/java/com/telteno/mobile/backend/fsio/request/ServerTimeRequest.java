package com.telteno.mobile.backend.fsio.request;

import com.telteno.mobile.backend.fsio.FsioFailureResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

public class ServerTimeRequest extends FsioFailureResponse {
    private Date serverTime;

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public String getPath() {
        return "fsio/time";
    }

    @Override
    protected void readResponse(JSONObject body) throws JSONException {
        serverTime = new Date(body.getLong("time"));
    }

    public Date getServerTime() {
        return serverTime;
    }
}
