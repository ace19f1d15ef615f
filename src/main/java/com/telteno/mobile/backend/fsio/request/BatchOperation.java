/*
 * Bundles several Operation objects into one POST to "fsio/batch". toJson writes each operation's
 * JSON into an "operations" array in array order. readResponse hands the i-th entry of "results"
 * back to the i-th operation, so answers are matched purely by position.
 */
package com.telteno.mobile.backend.fsio.request;

import com.telteno.mobile.backend.fsio.FsioFailureResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends several operations in one call; each gets its own {@link Operation#getResponse()}.
 */
public class BatchOperation extends FsioFailureResponse {
    private final Operation[] operations;

    public BatchOperation(Operation... operations) {
        this.operations = operations;
    }

    public Operation getOperation(int index) {
        return operations[index];
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getPath() {
        return "fsio/batch";
    }

    @Override
    protected JSONObject toJson() throws JSONException {
        final JSONArray list = new JSONArray();
        for (Operation operation : operations) {
            list.put(operation.toJson());
        }
        return new JSONObject().put("operations", list);
    }

    @Override
    protected void readResponse(JSONObject body) throws JSONException {
        final JSONArray results = body.getJSONArray("results");
        // Stops at the shorter of the two arrays. With three operations and two results, the third
        // operation's getResponse stays null.
        for (int i = 0; i < operations.length && i < results.length(); i++) {
            operations[i].readResponse(results.getJSONObject(i));
        }
    }
}
