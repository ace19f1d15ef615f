package com.telteno.mobile.backend.fsio.request;

import com.telteno.mobile.backend.fsio.response.BatchResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One operation of a {@link BatchOperation}. It is sent as {"type":...,...} and answered with
 * {"status":{"code":0|n,"message":...},"result":{...}}.
 */
public abstract class Operation {
    private BatchResponse response;

    public abstract JSONObject toJson() throws JSONException;

    protected Object readResult(JSONObject result) throws JSONException {
        return result;
    }

    final void readResponse(JSONObject answer) throws JSONException {
        final JSONObject status = answer.getJSONObject("status");
        final JSONObject result = answer.optJSONObject("result");
        response = new BatchResponse(status.getInt("code"), status.optString("message", null),
                result != null ? readResult(result) : null);
    }

    /**
     * @return the outcome, or null until the batch has been answered.
     */
    public BatchResponse getResponse() {
        return response;
    }
}
