/*
 * POSTs {"name":name} to "fsio/collaborations". No answer body is read here.
 */
package com.telteno.mobile.backend.fsio.request;

import com.telteno.mobile.backend.fsio.FsioFailureResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

/**
 * Creates a group space with the given name.
 */
public class CreateCollaborationRequest extends FsioFailureResponse {
    private final String name;

    public CreateCollaborationRequest(String name) {
        this.name = name;
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getPath() {
        return "fsio/collaborations";
    }

    @Override
    protected JSONObject toJson() throws JSONException {
        // With a null name, org.json's put removes the key, so the body is sent as {}.
        return new JSONObject().put("name", name);
    }
}
