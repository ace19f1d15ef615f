/*
 * Reads one page of a source's messages, passing the source id, offset and limit in the query.
 * readResponse keeps the total count and the page's message array.
 */
package com.telteno.mobile.backend.fsio.request;

import com.telteno.mobile.backend.fsio.FsioFailureResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * One page of a source's backed-up messages, oldest first.
 */
public class MessageListRequest extends FsioFailureResponse {
    private final String sourceId;
    private final int offset;
    private final int limit;
    private int total;
    private JSONArray messages = new JSONArray();

    public MessageListRequest(String sourceId, int offset, int limit) {
        this.sourceId = sourceId;
        this.offset = offset;
        this.limit = limit;
    }

    @Override
    public String getPath() {
        // For example, id "s 1", offset 50 and limit 25 give
        // "fsio/sources/messages?id=s+1&offset=50&limit=25".
        return "fsio/sources/messages?id=" + URLEncoder.encode(sourceId) + "&offset=" + offset + "&limit=" + limit;
    }

    @Override
    protected void readResponse(JSONObject body) {
        // total is 0 when absent. With total 120 and limit 50, the pages start at offsets 0, 50
        // and 100.
        total = body.optInt("total");
        final JSONArray page = body.optJSONArray("messages");
        // A missing "messages" array gives an empty one, so getMessages never returns null.
        messages = page != null ? page : new JSONArray();
    }

    public final int getTotal() {
        return total;
    }

    public final JSONArray getMessages() {
        return messages;
    }
}
