package com.telteno.mobile.sync;

import com.telteno.mobile.backend.api.BackendResponse;
import com.telteno.mobile.backend.api.TransferListener;
import com.telteno.mobile.sync.util.AppLog;

/**
 * Reports the outcome of a folder-create request to the log only. Nothing is retried or shown to
 * the user.
 */
final class FolderCreateCallback implements TransferListener
{
	final MainActivity$10 owner;

	FolderCreateCallback(MainActivity$10 owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public final void onFolderCreated(BackendResponse response) {
        // A failed response is logged as an error, not thrown, so the caller carries on either
        // way.
        if(response.isSuccess()) {
            AppLog.debug(MainActivity.TAG, "folder created successfully");
        } else {
            AppLog.error(MainActivity.TAG, "folder creation failed");
        }
    }
}
