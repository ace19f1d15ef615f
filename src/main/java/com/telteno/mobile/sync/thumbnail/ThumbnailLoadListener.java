package com.telteno.mobile.sync.thumbnail;

import com.telteno.mobile.backend.fsio.ContentMedia;

/**
 * A grid cell's thumbnail listener: failures, with or without a bitmap, go to onThumbnailFailed.
 */
public abstract class ThumbnailLoadListener extends ThumbnailListener {
    public abstract void onProgressChanged(int percent);

    public abstract void onThumbnailFailed(ContentMedia media);

    @Override
    public final void onProgress(int percent) {
        onProgressChanged(percent);
    }

    @Override
    public final void onLoadFailed(ContentMedia media) {
        onThumbnailFailed(media);
    }

    @Override
    public final void onRejected(ContentMedia media) {
        onThumbnailFailed(media);
    }
}
