/*
 * Sends starred-state changes to fsio/stars as a list of path and starred pairs, one per map
 * entry. build copies the map into a JSON array, and toJson calls build on first use if nobody
 * did, so the body shows the map as it was at the first of those calls.
 */
package com.telteno.mobile.backend.fsio.request;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.FsioFailureResponse;
import com.telteno.mobile.backend.request.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

/**
 * Stars or unstars items: a map from each item to its new starred state.
 */
public class StarRequest extends FsioFailureResponse {
    private final Map<ContentMedia, Boolean> changes;
    private JSONArray items;

    public StarRequest(Map changes) {
        this.changes = changes;
    }

    /**
     * Takes the items as they are now; later changes to the map are not sent.
     */
    public Request build() {
        // A fresh array on each call, so calling build again replaces the earlier copy instead of
        // appending to it.
        items = new JSONArray();
        final Iterator<Map.Entry<ContentMedia, Boolean>> iterator = changes.entrySet().iterator();
        while (iterator.hasNext()) {
            final Map.Entry<ContentMedia, Boolean> entry = iterator.next();
            try {
                // A null starred value in the map throws NullPointerException at booleanValue,
                // which is not caught here.
                items.put(new JSONObject().put("path", entry.getKey().path).put("starred",
                        entry.getValue().booleanValue()));
            } catch (JSONException e) {
                // build declares no checked exception, so a JSONException is rethrown unchecked.
                throw new IllegalStateException(e);
            }
        }
        return this;
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getPath() {
        return "fsio/stars";
    }

    @Override
    protected JSONObject toJson() throws JSONException {
        if (items == null) {
            build();
        }
        return new JSONObject().put("items", items);
    }
}
