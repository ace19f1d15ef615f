package com.telteno.mobile.backend.fsio.request;

import com.telteno.mobile.backend.fsio.FsioFailureResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for a derived auth token: a token a cast receiver may use to fetch the user's files.
 */
public class DerivedTokenRequest extends FsioFailureResponse {
    private String token;

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getPath() {
        return "fsio/token/derived";
    }

    @Override
    protected void readResponse(JSONObject body) throws JSONException {
        token = body.getString("token");
    }

    public String getToken() {
        return token;
    }
}
