package com.telteno.mobile.backend.fsio.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the addresses a file can be streamed or downloaded from. Its result is a ContentMedia
 * whose getStreamUrl() gives the stream.
 */
public class MediaUrlRequest extends Operation {
    private final String id;
    private final boolean stream;
    private final boolean download;

    public MediaUrlRequest(String id, boolean stream, boolean download) {
        this.id = id;
        this.stream = stream;
        this.download = download;
    }

    public MediaUrlRequest(long id, boolean stream, boolean download) {
        this(String.valueOf(id), stream, download);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("type", "mediaUrl").put("id", id).put("stream", stream)
                .put("download", download);
    }

    @Override
    protected Object readResult(JSONObject result) throws JSONException {
        return FsioItems.toMedia(result);
    }
}
