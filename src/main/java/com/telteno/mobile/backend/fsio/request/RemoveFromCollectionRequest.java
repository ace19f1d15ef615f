package com.telteno.mobile.backend.fsio.request;

import com.telteno.mobile.backend.fsio.FsioFailureResponse;

import org.json.JSONException;
import org.json.JSONObject;

import com.telteno.mobile.backend.fsio.ContentMedia;

import java.util.Collection;

/**
 * Removes items from a collection; the items stay in place.
 */
public class RemoveFromCollectionRequest extends FsioFailureResponse {
    private final ContentMedia collection;
    private final Collection items;

    public RemoveFromCollectionRequest(ContentMedia collection, Collection items) {
        this.collection = collection;
        this.items = items;
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getPath() {
        return "fsio/collections/items/remove";
    }

    @Override
    protected JSONObject toJson() throws JSONException {
        return new JSONObject().put("collection", collection.getCollectionPath() != null ? collection.getCollectionPath() : collection.path).put("paths", Paths.of(items));
    }
}
