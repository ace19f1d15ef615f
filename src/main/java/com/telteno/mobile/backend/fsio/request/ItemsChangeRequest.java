package com.telteno.mobile.backend.fsio.request;

import com.telteno.mobile.backend.fsio.ServerError;
import com.telteno.mobile.backend.fsio.response.BatchResponse;
import com.telteno.mobile.backend.fsio.batch.FsioItemsResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

/**
 * A change to items, given by their paths, that the service answers item by item; the call
 * succeeds only when every item was changed.
 */
public abstract class ItemsChangeRequest extends FsioItemsResponse {
    private final Collection items;

    protected ItemsChangeRequest(Collection items) {
        this.items = items;
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    protected JSONObject toJson() throws JSONException {
        return new JSONObject().put("paths", Paths.of(items));
    }

    @Override
    public boolean isSuccessful() {
        return super.isSuccessful() && getFailedItem() == null;
    }

    /**
     * A refusal of the whole call, else the status of the first item that was not deleted.
     */
    @Override
    public ServerError getServerError() {
        ServerError error = super.getServerError();
        BatchResponse failed = getFailedItem();
        if (error == null && failed != null) {
            error = new ServerError(failed.getCode(), failed.getErrorMessage());
        }
        return error;
    }

    private BatchResponse getFailedItem() {
        for (int i = 0; i < getItemCount(); i++) {
            if (!getItem(i).getStatus().isSuccess()) {
                return getItem(i).getStatus();
            }
        }
        return null;
    }
}
