/*
 * Deletes collections by POSTing their paths to "fsio/collections/delete". The method, the body
 * and the per-item success check come from ItemsChangeRequest.
 */
package com.telteno.mobile.backend.fsio.request;

import java.util.Collection;

/**
 * Deletes collections, given by their paths.
 */
public class DeleteCollectionsRequest extends ItemsChangeRequest {

    public DeleteCollectionsRequest(Collection items) {
        super(items);
    }

    @Override
    public String getPath() {
        return "fsio/collections/delete";
    }
}
