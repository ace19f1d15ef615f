/*
 * Fetches oneid/idps from the sign-in host and keeps two parallel lists, where the same index in
 * names and uris describes one provider. The getters return the live lists, which are empty until
 * a response has been read.
 */
package com.telteno.mobile.backend.oneid;

import com.telteno.mobile.backend.fsio.FsioFailureResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The identity providers the sign-in service offers: a name and the address of its sign-in page
 * for each.
 */
public class IdpListRequest extends FsioFailureResponse {
    private final ArrayList<String> names = new ArrayList<String>();
    private final ArrayList<String> uris = new ArrayList<String>();

    @Override
    public Host getHost() {
        return Host.ONE_ID;
    }

    @Override
    public String getPath() {
        return "oneid/idps";
    }

    @Override
    protected void readResponse(JSONObject body) {
        // Cleared first, so performing the request again does not append a second copy.
        names.clear();
        uris.clear();
        final JSONArray idps = body.optJSONArray("idps");
        for (int i = 0; idps != null && i < idps.length(); i++) {
            final JSONObject idp = idps.optJSONObject(i);
            // Non-object entries are skipped in both lists, so they stay the same length; missing
            // fields become empty strings.
            if (idp != null) {
                names.add(idp.optString("name"));
                uris.add(idp.optString("uri"));
            }
        }
    }

    public ArrayList<String> getNames() {
        return names;
    }

    public ArrayList<String> getUris() {
        return uris;
    }
}
