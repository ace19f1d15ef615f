package com.telteno.mobile.backend.fsio.request;

import java.util.Collection;

/**
 * Deletes files and folders, given by their paths.
 */
public class DeleteItemsRequest extends ItemsChangeRequest {

    public DeleteItemsRequest(Collection items) {
        super(items);
    }

    @Override
    public String getPath() {
        return "fsio/items/delete";
    }
}
