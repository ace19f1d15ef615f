package com.telteno.mobile.backend.request;

/**
 * Callbacks of a back-end call or a transfer, delivered on the main thread. The client calls
 * {@link #handleResponse}; a listener overrides the one name it uses.
 */
public interface TransferListener {

    default void handleResponse(BackendResponse response) {
        onRequestExecuted(response);
        onFolderCreated(response);
        onStreamResponse(response);
        onStreamUrlResponse(response);
    }

    default void onRequestExecuted(BackendResponse response) {
    }

    default void onFolderCreated(BackendResponse response) {
    }

    default void onStreamResponse(BackendResponse response) {
    }

    default void onStreamUrlResponse(BackendResponse response) {
    }

    default void onProgress(long bytes, long total) {
    }

    default void onDownloadComplete() {
    }

    default void onDownloadFailed(String message) {
        onStreamError(message);
    }

    default void onStreamError(String message) {
    }
}
