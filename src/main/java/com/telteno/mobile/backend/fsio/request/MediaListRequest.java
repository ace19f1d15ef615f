/*
 * Lists a cloud folder. The folder path goes URL-encoded into the "path" query parameter, and
 * readResponse keeps the answer's "children" array as is for getItems.
 */
package com.telteno.mobile.backend.fsio.request;

import com.telteno.mobile.backend.fsio.FsioFailureResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * The items a cloud folder holds, each with name and path.
 */
public class MediaListRequest extends FsioFailureResponse {
    private final String folderPath;
    private JSONArray items = new JSONArray();

    public MediaListRequest(String folderPath) {
        this.folderPath = folderPath;
    }

    @Override
    public String getPath() {
        return "fsio/items?path=" + URLEncoder.encode(folderPath);
    }

    @Override
    protected void readResponse(JSONObject body) {
        final JSONArray list = body.optJSONArray("children");
        // A missing "children" array gives an empty one. Since the field also starts empty,
        // getItems never returns null, even before any answer.
        items = list != null ? list : new JSONArray();
    }

    public final JSONArray getItems() {
        return items;
    }
}
