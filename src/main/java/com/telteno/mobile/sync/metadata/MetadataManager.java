package com.telteno.mobile.sync.metadata;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.telteno.mobile.backend.client.FsioClient;
import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.cache.CloudStatusRegistry;
import com.telteno.mobile.sync.thumbnail.CoverArtLoader;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Brings in changed metadata of cached items: their thumbnails are dropped and the screens reload
 * the rows.
 */
public final class MetadataManager {
    private final SQLiteDatabase database;
    private final FsioClient client;
    private final MetadataListener listener;

    public MetadataManager(SQLiteDatabase database, FsioClient client, MetadataListener listener) {
        this.database = database;
        this.client = client;
        this.listener = listener;
    }

    private final Set<ContentMedia> pending = new LinkedHashSet<ContentMedia>();
    private boolean cancelled;

    /**
     * Adds items whose metadata changed and starts bringing them in.
     */
    public final void refresh(Set items) {
        synchronized (pending) {
            pending.addAll(items);
        }
        start();
    }

    /**
     * Brings in the items still pending; also the retry after a failure or cancel.
     */
    public final void start() {
        cancelled = false;
        MetadataQueue.run(new Runnable() {
            @Override
            public void run() {
                List<ContentMedia> items;
                synchronized (pending) {
                    if (cancelled || pending.isEmpty()) {
                        return;
                    }
                    items = new ArrayList<ContentMedia>(pending);
                    pending.clear();
                }
                long[] rows = new long[items.size()];
                int i = 0;
                for (ContentMedia media : items) {
                    CoverArtLoader.removeCachedThumbnail(media);
                    rows[i++] = media.getRowId();
                }
                Intent intent = new Intent(CloudStatusRegistry.ACTION_CACHE_CHANGED);
                intent.setPackage(SyncApplication.getAppContext().getPackageName());
                intent.putExtra(CloudStatusRegistry.EXTRA_ROWS, rows);
                SyncApplication.getAppContext().sendBroadcast(intent);
                listener.onMetadataUpdated();
            }
        });
    }

    /**
     * Stops a held refresh; its items stay pending for start().
     */
    public final void cancel() {
        cancelled = true;
    }
}
