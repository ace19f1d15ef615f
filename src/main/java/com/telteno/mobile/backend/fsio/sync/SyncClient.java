package com.telteno.mobile.backend.fsio.sync;

import com.telteno.mobile.backend.client.FsioClient;
import com.telteno.mobile.backend.fsio.request.DeviceUpdateRequest;
import com.telteno.mobile.backend.fsio.request.FileUploadRequest;
import com.telteno.mobile.backend.request.BackendResponse;
import com.telteno.mobile.backend.request.TransferListener;

/**
 * Keeps this device's record on the service current, uploads the backups and reports the
 * service's clock and the subscription end of every answer to the item listener.
 */
public class SyncClient {
    private final FsioClient client;
    private final ItemListener itemListener;

    public SyncClient(FsioClient client, ItemListener itemListener) {
        this.client = client;
        this.itemListener = itemListener;
    }

    public FsioClient getClient() {
        return client;
    }

    /**
     * @param deviceName a new name, or null to keep it.
     * @param listener told of the outcome, or null.
     */
    public void updateDevice(String appVersion, String deviceName, final TransferListener listener) {
        final String deviceId = client.getSession().getDeviceId();
        client.send(new DeviceUpdateRequest(deviceId, appVersion, deviceName), new TransferListener() {
            @Override
            public void handleResponse(BackendResponse response) {
                final DeviceUpdateRequest request = (DeviceUpdateRequest) response;
                if (request.isSuccessful()) {
                    itemListener.onItemTimestamp(request.getCloudItem());
                }
                if (listener != null) {
                    listener.handleResponse(response);
                }
            }
        });
    }

    /**
     * Uploads on the calling thread, which must not be the main thread.
     *
     * @return whether the upload succeeded.
     */
    public boolean upload(FileUploadRequest request) {
        client.executeSync(request);
        if (request.isSuccessful()) {
            itemListener.onItemTimestamp(request.getCloudItem());
        }
        return request.isSuccessful();
    }
}
