/*
 * Turns each entry of the answer's items array into an FsioItem whose BatchResponse holds the
 * status code, the optional message and, when an item object is present, the ContentMedia built by
 * FsioItems.toMedia; subclasses supply the call itself.
 */
package com.telteno.mobile.backend.fsio.batch;

import com.telteno.mobile.backend.fsio.collaboration.FsioErrorResponse;
import com.telteno.mobile.backend.fsio.request.FsioItems;
import com.telteno.mobile.backend.fsio.response.BatchResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A call on many items answered item by item:
 * {"items":[{"status":{"code":0|n,"message"},"item":{...}}]}.
 */
public abstract class FsioItemsResponse extends FsioErrorResponse {
    private final List<FsioItem> items = new ArrayList<FsioItem>();

    @Override
    protected void readResponse(JSONObject body) throws JSONException {
        // Cleared first, so a second read replaces rather than appends; a missing items array,
        // status object or code throws JSONException, possibly after earlier items were added.
        items.clear();
        final JSONArray list = body.getJSONArray("items");
        for (int i = 0; i < list.length(); i++) {
            final JSONObject answer = list.getJSONObject(i);
            final JSONObject status = answer.getJSONObject("status");
            final JSONObject item = answer.optJSONObject("item");
            items.add(new FsioItem(new BatchResponse(status.getInt("code"), status.optString("message", null),
                    item != null ? FsioItems.toMedia(item) : null)));
        }
    }

    public int getItemCount() {
        return items.size();
    }

    public FsioItem getItem(int index) {
        return items.get(index);
    }
}
