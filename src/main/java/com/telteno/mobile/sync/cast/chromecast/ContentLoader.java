package com.telteno.mobile.sync.cast.chromecast;

import com.telteno.mobile.backend.client.FsioClient;
import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.request.BatchOperation;
import com.telteno.mobile.backend.fsio.request.MediaUrlRequest;
import com.telteno.mobile.backend.fsio.response.BatchResponse;
import com.telteno.mobile.backend.request.BackendResponse;
import com.telteno.mobile.backend.request.TransferListener;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.util.AppLog;

/**
 * Loads the stream URL of audio or video to cast, through the batch media URL request.
 */
final class ContentLoader implements TransferListener {
    private BatchOperation request;
    private MediaLoadCallback callback;

    /** The callback gets the media with its stream URL, on the main thread. */
    final void load(ContentMedia media, MediaLoadCallback cb) {
        cancel();
        callback = cb;
        request = new BatchOperation(new MediaUrlRequest(media.id, true, false));
        getClient().send(request, this);
    }

    /** Drops the pending request; its callback is not called. */
    final void cancel() {
        if (request != null) {
            getClient().cancel(request);
            request = null;
        }
    }

    @Override
    public final void onStreamUrlResponse(BackendResponse response) {
        if (response != request) {
            return;
        }
        final BatchResponse result = request.getOperation(0).getResponse();
        request = null;
        if (response.isSuccessful() && result != null && result.isSuccess() && result.getResult() != null) {
            callback.onMediaLoaded((ContentMedia) result.getResult());
        } else {
            AppLog.error(ChromecastManager.TAG, "Could not load the stream URL for casting.");
        }
    }

    private static FsioClient getClient() {
        return ((SyncApplication) SyncApplication.getAppContext()).getFsioClient();
    }
}
