/*
 * On a new background thread, it reads the cached media that carry metadata under a path prefix
 * and collects their parent folders. It lists each folder once with a synchronous server request
 * and matches the server's items to cached rows by path. Matches whose metadataVersion differs get
 * their metadata written back and are collected. The collected set is then posted to the callback
 * on the main thread.
 */
package com.telteno.mobile.sync.check;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.telteno.mobile.backend.client.FsioClient;
import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.request.FsioItems;
import com.telteno.mobile.backend.fsio.request.MediaListRequest;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.cache.CloudStatusRegistry;
import com.telteno.mobile.sync.journal.JournalRange;
import com.telteno.mobile.sync.journal.JournalScope;

import org.json.JSONArray;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Checks the cached images, videos and audio under a journal range's path against the server's
 * listing of their folders, writes the metadata of those whose metadata version changed and
 * reports them.
 */
public final class MetadataChecker {

    public interface Callback {
        void onChangedItems(Set items);
    }

    private MetadataChecker() {
    }

    public static void checkMetadata(final JournalRange range, final FsioClient client, final Callback callback) {
        // The handler is bound to the main looper, so the callback runs on the main thread
        // whatever thread calls checkMetadata.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final SQLiteDatabase db = ((SyncApplication) SyncApplication.getAppContext()).getMainDatabase();
                final Map<String, ContentMedia> cached = new HashMap<String, ContentMedia>();
                final Set<String> folders = new HashSet<String>();
                // Non-ME scopes get a trailing slash, so "/a/b" scans under "/a/b/".
                for (ContentMedia media : CloudStatusRegistry.getMediaWithMetadata(
                        range.getScope() == JournalScope.ME ? "/me/files/" : range.getPath() + "/", db)) {
                    cached.put(media.path, media);
                    // "/me/files/pics/a.jpg" yields "/me/files/pics". The set makes each folder
                    // get one request.
                    folders.add(media.path.substring(0, media.path.lastIndexOf('/')));
                }
                final Set items = new HashSet();
                for (String folder : folders) {
                    final MediaListRequest request = new MediaListRequest(folder);
                    client.executeSync(request);
                    // A failed listing counts as empty, so its items are not reported and no error
                    // reaches the callback.
                    final JSONArray children = request.isSuccessful() ? request.getItems() : new JSONArray();
                    for (int i = 0; i < children.length(); i++) {
                        final ContentMedia fresh = FsioItems.toMedia(children.optJSONObject(i));
                        // Server items with no cached row at the same path are ignored.
                        final ContentMedia old = cached.get(fresh.path);
                        if (old != null && old.metadataVersion != fresh.metadataVersion) {
                            // The fresh object carries the cached row id into updateMetadata.
                            fresh.rowId = old.rowId;
                            CloudStatusRegistry.updateMetadata(fresh, db);
                            items.add(fresh);
                        }
                    }
                }
                // The callback is posted once the scan finishes, even with an empty set.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onChangedItems(items);
                    }
                });
            }
        }, "MetadataChecker").start();
    }
}
