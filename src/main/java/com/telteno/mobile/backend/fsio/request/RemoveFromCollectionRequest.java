/*
 * Reuses AddToCollectionRequest's POST body, sent to the remove path instead. The collection is
 * named by its collection path when it has one, otherwise by its plain path.
 */
package com.telteno.mobile.backend.fsio.request;

import com.telteno.mobile.backend.fsio.ContentMedia;

import java.util.Collection;

/**
 * Removes items from a collection; the items stay in place.
 */
public class RemoveFromCollectionRequest extends AddToCollectionRequest {

    public RemoveFromCollectionRequest(ContentMedia collection, Collection items) {
        super(collection.getCollectionPath() != null ? collection.getCollectionPath() : collection.path, items);
    }

    @Override
    public String getPath() {
        return "fsio/collections/items/remove";
    }
}
