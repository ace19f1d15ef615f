/*
 * POSTs a collaboration id and item paths to "fsio/collaborations/copy". It extends
 * FsioItemsResponse, as ItemsChangeRequest does, so the answer is handled item by item rather than
 * as one plain result.
 */
package com.telteno.mobile.backend.fsio.request;

import com.telteno.mobile.backend.fsio.batch.FsioItemsResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

/**
 * Copies items into a group space. The answer lists every item with its own status.
 */
public class CopyToCollaborationRequest extends FsioItemsResponse {
    private final String collaborationId;
    private final Collection items;

    public CopyToCollaborationRequest(String collaborationId, Collection items) {
        this.collaborationId = collaborationId;
        this.items = items;
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getPath() {
        return "fsio/collaborations/copy";
    }

    @Override
    protected JSONObject toJson() throws JSONException {
        // Same body shape as AddToCollectionRequest, {"id":...,"paths":[...]}, with the same need
        // for every element of items to be a ContentMedia.
        return new JSONObject().put("id", collaborationId).put("paths", Paths.of(items));
    }
}
