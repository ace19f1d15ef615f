/*
 * Posts the paths of the given items, with the id of the target collection, to
 * "fsio/collections/items/add".
 */
package com.telteno.mobile.backend.fsio.request;

import com.telteno.mobile.backend.fsio.FsioFailureResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

/**
 * Adds items to the collection with the given id or path.
 */
public class AddToCollectionRequest extends FsioFailureResponse {
    private final String collectionId;
    private final Collection items;

    public AddToCollectionRequest(String collectionId, Collection items) {
        this.collectionId = collectionId;
        this.items = items;
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getPath() {
        return "fsio/collections/items/add";
    }

    @Override
    protected JSONObject toJson() throws JSONException {
        // The body is {"id":collectionId,"paths":[...]}. Paths.of casts every element to
        // ContentMedia, so items must hold only ContentMedia. RemoveFromCollectionRequest reuses
        // this same body.
        return new JSONObject().put("id", collectionId).put("paths", Paths.of(items));
    }
}
