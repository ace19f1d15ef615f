/*
 * Receives thumbnail loader results for the audio screen. It puts the cover bitmap into the
 * fragment's image and hides the icon placeholder.
 */
package com.telteno.mobile.sync.fullscreen;

import android.graphics.Bitmap;
import android.view.View;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.thumbnail.ThumbnailListener;

/**
 * Shows the loaded cover art on the audio screen.
 */
final class CoverArtCallback extends ThumbnailListener {
    final FullScreenAudioFragment fragment;

    CoverArtCallback(final FullScreenAudioFragment parent) {
        super();
        fragment = parent;
    }

    @Override
    public void onThumbnailReady(final ContentMedia file, final Bitmap bitmap, final boolean fromCache) {
        // A null bitmap or a null coverImage leaves the placeholder icon as it is.
        if (bitmap != null && fragment.coverImage != null) {
            fragment.coverImage.setImageBitmap(bitmap);
            fragment.imageIconLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onProgress(final int value) {
    }

    @Override
    public boolean isHighQuality() {
        // Asks the loader for the high-quality image.
        return true;
    }

    /**
     * A rejected cover leaves the placeholder showing.
     */
    @Override
    public void onRejected(final ContentMedia file) {
    }
}
