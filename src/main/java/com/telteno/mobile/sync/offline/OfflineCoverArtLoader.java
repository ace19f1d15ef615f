/*
 * Thumbnail loader that, while offline, decodes a thumbnail from an item's complete offline copy
 * and hands it to the listener at once. It falls back to the normal CoverArtLoader request when
 * online, when no full copy exists or when decoding fails.
 */
package com.telteno.mobile.sync.offline;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.telteno.mobile.backend.client.FsioClient;
import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.thumbnail.CoverArtLoader;
import com.telteno.mobile.sync.thumbnail.ThumbnailListener;

import java.io.File;

/**
 * Without a network, thumbnails of images kept for offline use are made from the kept copy.
 */
public class OfflineCoverArtLoader extends CoverArtLoader {

    public OfflineCoverArtLoader(File cacheDir, FsioClient client) {
        super(cacheDir, client);
    }

    @Override
    public Object requestThumbnail(ContentMedia media, int maxSize, ThumbnailListener listener) {
        File copy = media != null && NetworkState.isOffline() ? OfflineCache.getFile(media) : null;
        if (copy != null) {
            Bitmap bitmap = decode(copy, maxSize);
            if (bitmap != null) {
                listener.onThumbnailReady(media, bitmap, false);
                // The listener already has the bitmap, so the parent loader is not asked.
                return null;
            }
        }
        return super.requestThumbnail(media, maxSize, listener);
    }

    private static Bitmap decode(File file, int maxSize) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        // The bounds-only pass reads the size without pixels; a width of 0 or less means the file
        // could not be decoded as an image.
        if (bounds.outWidth <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        int longest = Math.max(bounds.outWidth, bounds.outHeight);
        // Doubles the sample size while the longest side halved once more still reaches maxSize:
        // 4000 px with maxSize 500 goes 2, 4, 8 and stops at 16 (250 < 500), giving a 500 px
        // bitmap. A maxSize of 0 or less keeps full size.
        while (maxSize > 0 && longest / (options.inSampleSize * 2) >= maxSize) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(file.getPath(), options);
    }
}
