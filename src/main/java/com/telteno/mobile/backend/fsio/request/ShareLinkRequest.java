/*
 * Posts the given items to the fsio/share path and keeps the public link the service sends back.
 * The body is built from the items when the request is sent, and getLink holds a value only after
 * a response has been read.
 */
package com.telteno.mobile.backend.fsio.request;

import com.telteno.mobile.backend.fsio.FsioFailureResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

/**
 * Asks a public link for the given items.
 */
public class ShareLinkRequest extends FsioFailureResponse {
    private final Collection items;
    private String link;

    public ShareLinkRequest(Collection items) {
        this.items = items;
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getPath() {
        return "fsio/share";
    }

    @Override
    protected JSONObject toJson() throws JSONException {
        return new JSONObject().put("paths", Paths.of(items));
    }

    @Override
    protected void readResponse(JSONObject body) throws JSONException {
        // getString throws JSONException when "link" is absent, so such an answer leaves link
        // null.
        link = body.getString("link");
    }

    public String getLink() {
        return link;
    }
}
