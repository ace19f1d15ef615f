/*
 * Handles the server's answer to deleting a device's message backup: the progress indicator is
 * hidden either way, then success reloads the device list and failure shows a bad-server-response
 * error.
 */
package com.telteno.mobile.sync.messages;

import com.telteno.mobile.backend.request.BackendResponse;
import com.telteno.mobile.backend.request.TransferListener;
import com.telteno.mobile.sync.R;

/**
 * Answer to the delete of a device's message backup.
 */
final class DeleteMessagesCallback implements TransferListener {
    final MessagesFragment fragment;

    DeleteMessagesCallback(MessagesFragment f) {
        this.fragment = f;
    }

    @Override
    public final void handleResponse(BackendResponse response) {
        fragment.setProgressVisible(false);
        if (response.isSuccessful()) {
            fragment.startDeviceListLoad();
        } else {
            fragment.showOperationFailed(R.string.ERROR_BAD_SERVER_RESPONSE);
        }
    }
}
