package com.telteno.mobile.backend.fsio.request;

import com.telteno.mobile.backend.fsio.FsioFailureResponse;

/**
 * Reads the service's clock; its success tells that the service is reachable.
 */
public class ServerTimeRequest extends FsioFailureResponse {

    @Override
    public String getPath() {
        return "fsio/time";
    }
}
