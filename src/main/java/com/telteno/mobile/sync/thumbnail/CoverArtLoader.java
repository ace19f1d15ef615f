/*
 * Fetches scaled images of media through FsioClient on a two-thread pool per loader, and keeps the
 * decoded bitmaps in one static LRU cache that every loader instance shares. A request first looks
 * in the cache under a key built from id, revision and size. A cache hit or a rejected media is
 * reported at once on the caller's thread. A miss becomes a ThumbnailTask, which downloads and
 * downsamples the image on a loader thread, caches it, and posts the result to the main thread
 * unless cancel was called with that task.
 */
package com.telteno.mobile.sync.thumbnail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;

import com.telteno.mobile.backend.client.FsioClient;
import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.MediaSource;
import com.telteno.mobile.backend.fsio.request.ThumbnailRequest;
import com.telteno.mobile.sync.util.AppLog;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Loads thumbnails and cover art from the server on background threads and keeps the results in
 * a memory cache shared by all loaders.
 */
public class CoverArtLoader {
    private static final String TAG = "CoverArtLoader";

    /**
     * The largest side of a grid thumbnail, in pixels.
     */
    public static final int GRID_THUMBNAIL_SIZE = 256;

    /**
     * The budget is 8 MiB counted in bitmap bytes, since sizeOf returns getByteCount; a 256 by 256
     * ARGB_8888 bitmap costs 262144 bytes, so about 32 of them fit before the least recently used
     * are evicted.
     */
    private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };

    protected final File cacheDir;
    protected final FsioClient client;
    /**
     * Each loader owns its pool, so at most two of its downloads run at once and the rest wait in
     * the queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * Bound to the main looper so listener callbacks from loader threads run on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public CoverArtLoader(File cacheDir, FsioClient client) {
        this.cacheDir = cacheDir;
        this.client = client;
    }

    /**
     * Example: id "42", revision 3 and size 256 give "42#3#256", so a new revision or another size
     * misses the cache.
     */
    private static String keyOf(ContentMedia media, int maxSize) {
        return media.id + "#" + media.revision + "#" + maxSize;
    }

    /**
     * The grid thumbnail of the media when it is in memory, else null.
     */
    public static Bitmap getCachedThumbnail(ContentMedia media) {
        // Only the grid size is looked up here.
        if (media == null || media.id == null) {
            return null;
        }
        return memoryCache.get(keyOf(media, GRID_THUMBNAIL_SIZE));
    }

    /**
     * Drops every size of the media's thumbnail from memory.
     */
    public static void removeCachedThumbnail(ContentMedia media) {
        String prefix = media.id + "#";
        // Iterates a snapshot so entries can be removed from the live cache during the loop; the
        // "id#" prefix matches every revision and size of that id.
        for (String key : memoryCache.snapshot().keySet()) {
            if (key.startsWith(prefix)) {
                memoryCache.remove(key);
            }
        }
    }

    /**
     * A grid thumbnail. Returns the request to cancel, or null when nothing was requested.
     */
    public Object requestThumbnail(ContentMedia media, MediaSource source, ThumbnailLoadListener listener) {
        return requestThumbnail(media, GRID_THUMBNAIL_SIZE, listener);
    }

    /**
     * An image no larger than maxSize on its longer side.
     */
    public Object requestThumbnail(final ContentMedia media, final int maxSize, final ThumbnailListener listener) {
        // A non-null media that cannot have a thumbnail goes to onRejected, which
        // ThumbnailLoadListener turns into onThumbnailFailed; a null media gets no callback at
        // all.
        if (media == null || media.id == null || media.isFolder() || media.isContainer()) {
            if (media != null) {
                listener.onRejected(media);
            }
            return null;
        }
        final String key = keyOf(media, maxSize);
        Bitmap cached = memoryCache.get(key);
        // A hit is delivered synchronously with fromMemoryCache true, and there is nothing to
        // cancel.
        if (cached != null) {
            listener.onThumbnailReady(media, cached, true);
            return null;
        }
        ThumbnailTask task = new ThumbnailTask(media, maxSize, key, listener);
        // The future is kept so cancel can also drop a task still waiting in the queue.
        task.future = executor.submit(task);
        return task;
    }

    /**
     * One request: downloads on a loader thread and reports on the main thread unless cancelled.
     */
    private final class ThumbnailTask implements Runnable {
        final ContentMedia media;
        final int maxSize;
        final String key;
        final ThumbnailListener listener;
        /**
         * Volatile because cancel sets it while the loader thread and the main thread read it.
         */
        volatile boolean cancelled;
        Future future;

        ThumbnailTask(ContentMedia media, int maxSize, String key, ThumbnailListener listener) {
            this.media = media;
            this.maxSize = maxSize;
            this.key = key;
            this.listener = listener;
        }

        @Override
        public void run() {
            if (cancelled) {
                return;
            }
            final Bitmap bitmap = download(media, maxSize);
            if (bitmap != null) {
                // Cached even if the task was cancelled meanwhile, so a later request for the same
                // key hits.
                memoryCache.put(key, bitmap);
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the main thread, so a cancel made on the main thread before
                    // this runs prevents every listener call.
                    if (cancelled) {
                        return;
                    }
                    if (bitmap != null) {
                        listener.onThumbnailReady(media, bitmap, false);
                    } else {
                        listener.onLoadFailed(media);
                    }
                }
            });
        }
    }

    /**
     * Cover art of an audio file.
     */
    public Object load(ContentMedia media, int maxSize, ThumbnailListener listener) {
        return requestThumbnail(media, maxSize, listener);
    }

    private Bitmap download(ContentMedia media, int maxSize) {
        ThumbnailRequest request = (ThumbnailRequest) client.executeSync(new ThumbnailRequest(media, maxSize));
        // A failed request or missing body yields null, which reaches the listener as
        // onLoadFailed.
        byte[] bytes = request.isSuccessful() ? request.getBytes() : null;
        if (bytes == null) {
            AppLog.debug(TAG, "no thumbnail for " + media.path);
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        int longest = Math.max(bounds.outWidth, bounds.outHeight);
        // Doubles the sample size while the halved image is still at least maxSize on its longer
        // side. Example: longest 1024, maxSize 256 goes 1, 2, 4 and stops at 1024/8 = 128,
        // decoding 256 pixels; longest 1000 stops at 2 since 1000/4 = 250, decoding 500. A maxSize
        // of 0 or less, or unreadable bounds, keeps 1.
        while (longest / (options.inSampleSize * 2) >= maxSize && maxSize > 0) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    /**
     * Cancels a request returned by requestThumbnail; its listener is not called.
     */
    public void cancel(Object request) {
        if (request instanceof ThumbnailTask) {
            ThumbnailTask task = (ThumbnailTask) request;
            task.cancelled = true;
            if (task.future != null) {
                // Passing false does not interrupt a download already running; the cancelled flag
                // then suppresses the callback.
                task.future.cancel(false);
            }
        }
    }

    /**
     * Forgets every thumbnail, in memory and on disk.
     */
    public void clear() {
        memoryCache.evictAll();
        File[] files = cacheDir != null ? cacheDir.listFiles() : null;
        if (files != null) {
            for (File file : files) {
                // Deletes only entries directly in cacheDir; File.delete returns false for a
                // non-empty subfolder and leaves it.
                file.delete();
            }
        }
    }
}
