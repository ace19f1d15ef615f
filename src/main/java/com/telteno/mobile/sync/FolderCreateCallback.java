/*
 * Receives the backend response to a folder-creation request and reports it only through the log,
 * at debug level when isSuccessful is true and at error level otherwise. It keeps a reference to
 * the creating listener.
 */
package com.telteno.mobile.sync;

import com.telteno.mobile.backend.request.BackendResponse;
import com.telteno.mobile.backend.request.TransferListener;
import com.telteno.mobile.sync.util.AppLog;

final class FolderCreateCallback implements TransferListener
{
	final CreateFolderListener owner;

	FolderCreateCallback(CreateFolderListener owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public final void handleResponse(BackendResponse response) {
        if(response.isSuccessful()) {
            AppLog.debug(MainActivity.TAG, "folder created successfully");
        } else {
            AppLog.error(MainActivity.TAG, "folder creation failed");
        }
    }
}
