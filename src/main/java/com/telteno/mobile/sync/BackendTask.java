package com.telteno.mobile.sync;

import com.telteno.mobile.backend.client.FsioClient;

/**
 * A task that talks to the back end through the client and can be cancelled.
 */
public abstract class BackendTask {
    public final FsioClient client;

    protected BackendTask(FsioClient client) {
        this.client = client;
    }

    public abstract void cancel();
}
