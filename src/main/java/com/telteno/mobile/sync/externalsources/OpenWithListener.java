package com.telteno.mobile.sync.externalsources;

import android.content.Intent;

/**
 * Host of an OpenWithDownloader: shows its progress and starts the app it found.
 */
public interface OpenWithListener {
    public void openExternalIntent(Intent intent);

    public void showOpenWithError(String message);

    /**
     * bytesDownloaded is -1 while the size is not known yet.
     */
    public void showProgress(String message, long bytesDownloaded, long bytesTotal);
}
