/*
 * POSTs {"path":...} to "fsio/folders" to create the folder named by the RemotePath. The raw path
 * is sent, not the form produced by RemotePath.encode.
 */
package com.telteno.mobile.backend.fsio.request;

import com.telteno.mobile.backend.fsio.FsioFailureResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a folder at the given path.
 */
public class FolderRequest extends FsioFailureResponse {
    private final RemotePath path;

    public FolderRequest(RemotePath path) {
        this.path = path;
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getPath() {
        return "fsio/folders";
    }

    @Override
    protected JSONObject toJson() throws JSONException {
        return new JSONObject().put("path", path.getPath());
    }
}
