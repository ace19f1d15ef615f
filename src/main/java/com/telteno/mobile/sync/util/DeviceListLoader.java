/*
 * Sends one device-list request through the backend client and passes either a copy of the devices
 * or a failure to whichever listener is set when the response arrives. start sends the request,
 * and handleResponse receives the answer as the TransferListener. cancel blocks delivery and
 * cancels the request, and setListener may swap the receiver before the answer comes.
 */
package com.telteno.mobile.sync.util;

import com.telteno.mobile.backend.client.FsioClient;
import com.telteno.mobile.backend.fsio.request.DeviceListRequest;
import com.telteno.mobile.backend.request.BackendResponse;
import com.telteno.mobile.backend.request.TransferListener;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Loads the user's sources once and hands them to the listener set at that time.
 */
public final class DeviceListLoader implements TransferListener {

    private final FsioClient client;
    private final DeviceListRequest request = new DeviceListRequest();
    /**
     * Read at response time rather than at construction, so the listener set last receives the
     * result; a null listener drops it.
     */
    private DeviceListListener listener;
    private boolean loaded;
    private boolean cancelled;

    public DeviceListLoader(FsioClient client, DeviceListListener listener) {
        this.client = client;
        this.listener = listener;
    }

    public void start() {
        client.send(request, this);
    }

    public void cancel() {
        cancelled = true;
        listener = null;
        client.cancel(request);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setListener(DeviceListListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleResponse(BackendResponse response) {
        if (cancelled) {
            return;
        }
        // Set even when no listener is attached, so isLoaded reports true while the result itself
        // is dropped.
        loaded = true;
        DeviceListListener target = listener;
        if (target == null) {
            return;
        }
        if (request.isSuccessful()) {
            // Copied so the listener gets its own list, separate from the request's.
            target.onDeviceList(new ArrayList(request.getDevices()));
        } else {
            Exception error = request.getError();
            // A non-IO error, or a failure with no exception, is wrapped in an IOException
            // carrying the error message or the response code, so the listener sees one failure
            // type.
            IOException failure = error instanceof IOException ? (IOException) error
                    : new IOException("Device list failed: " + (error != null ? error.getMessage() : request.getResponseCode()));
            // On failure the listener gets an empty list, not null.
            target.onDeviceListFailed(new ArrayList(), failure);
        }
    }
}
