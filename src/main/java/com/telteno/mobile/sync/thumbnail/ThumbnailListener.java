package com.telteno.mobile.sync.thumbnail;

import android.graphics.Bitmap;

import com.telteno.mobile.backend.fsio.ContentMedia;

/**
 * Receives the result of a thumbnail request on the main thread.
 */
public abstract class ThumbnailListener {
    /**
     * A null bitmap means the thumbnail could not be loaded.
     */
    public abstract void onThumbnailReady(ContentMedia media, Bitmap bitmap, boolean fromMemoryCache);

    public void onProgress(int percent) {
    }

    public boolean isHighQuality() {
        return false;
    }

    /**
     * The thumbnail could not be loaded.
     */
    public void onLoadFailed(ContentMedia media) {
        onThumbnailReady(media, null, false);
    }

    /**
     * The media has no thumbnail to load.
     */
    public void onRejected(ContentMedia media) {
    }
}
