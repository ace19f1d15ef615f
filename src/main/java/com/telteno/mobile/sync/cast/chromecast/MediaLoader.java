package com.telteno.mobile.sync.cast.chromecast;

import com.telteno.mobile.backend.client.FsioClient;
import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.request.DerivedTokenRequest;
import com.telteno.mobile.backend.request.BackendResponse;
import com.telteno.mobile.backend.request.TransferListener;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.util.AppLog;

import java.util.Date;

/**
 * Fetches a derived auth token from the server for casting media. Also keeps which media the
 * viewer shows.
 */
public class MediaLoader implements TransferListener {
    private DerivedTokenRequest request;
    private AuthTokenCallback callback;
    private ContentMedia activeMedia;

    /** Asks for a token; the callback gets it, or null on failure, on the main thread. */
    final void load(ContentMedia media, AuthTokenCallback cb) {
        cancel();
        callback = cb;
        request = new DerivedTokenRequest();
        getClient().send(request, this);
    }

    /** Drops the pending request; its callback is not called. */
    final void cancel() {
        if (request != null) {
            getClient().cancel(request);
            request = null;
        }
    }

    /** Drops the pending request and forgets the shown media. */
    public final void reset() {
        cancel();
        activeMedia = null;
    }

    /** The media the viewer shows now. */
    public final void setActiveMedia(ContentMedia media, boolean active) {
        activeMedia = active ? media : null;
    }

    @Override
    public final void onRequestExecuted(BackendResponse response) {
        if (response != request) {
            return;
        }
        request = null;
        String token = null;
        if (response.isSuccessful()) {
            token = ((DerivedTokenRequest) response).getToken();
            ChromecastManager.lastAuthTime = new Date();
        } else {
            AppLog.error(ChromecastManager.TAG, "Derived token request failed: " + response.getError());
        }
        callback.onAuthToken(token);
    }

    private static FsioClient getClient() {
        return ((SyncApplication) SyncApplication.getAppContext()).getFsioClient();
    }
}
