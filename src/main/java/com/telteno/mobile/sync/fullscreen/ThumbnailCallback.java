/*
 * Carries one bitmap request from FullScreenPage.loadThumbnail and applies the result to that page
 * according to its hq and show flags.
 */
package com.telteno.mobile.sync.fullscreen;

import android.graphics.Bitmap;
import android.util.Pair;
import android.view.View;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.thumbnail.ThumbnailListener;
import com.telteno.mobile.sync.util.AppLog;

/**
 * Shows a loaded thumbnail on its page.
 */
final class ThumbnailCallback extends ThumbnailListener {
    final FullScreenPage page;
    final boolean hq;
    final boolean show;

    ThumbnailCallback(final FullScreenPage parent, final boolean highquality, final boolean visible) {
        super();
        this.page = parent;
        this.hq = highquality;
        this.show = visible;
    }

    @Override
    public void onThumbnailReady(final ContentMedia file, final Bitmap bitmap, final boolean fromCache) {
        AppLog.debug("FullScreenPage", "Thumbnailready for page " + this.page.pageIndex + " HQ: " + hq + " show: " + show);
        if (bitmap != null) {
            // A result is dropped if the page has since been bound to another file or revision, so
            // a late answer never shows the wrong image.
            if (page.media != null && page.media.equals(file) && page.media.revision == file.revision) {
                if (show) {
                    this.page.image.setImageBitmap(bitmap);
                    this.page.imageIconLayout.setVisibility(View.GONE);
                }

                //Set active thumbnail to cache if applicable.
                if (!hq) {
                    // A low-quality result becomes the page's fallback, and while the page is
                    // active it also becomes the shared cache entry that bindPage checks.
                    this.page.lowQualityBitmap = bitmap;
                    if (this.page.active) {
                        FullScreenPage.lastBitmapPair = new Pair<String, Bitmap>(page.getMediaKey(), page.lowQualityBitmap);
                    }
                }
            }
        }

        // The progress bar is hidden for every answer, including a null or stale bitmap.
        page.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onProgress(final int value) {
        page.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isHighQuality() {
        // Tells the loader which quality this request asks for.
        return hq;
    }

    @Override
    public void onRejected(final ContentMedia file) {
        AppLog.error("FullScreenPage", "Thumbnail request got rejected.");
    }
}
