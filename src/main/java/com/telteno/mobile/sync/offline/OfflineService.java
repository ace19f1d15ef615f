/*
 * IntentService that, for each intent, loads all items in state 1 from the main database,
 * downloads each to its OfflineMediaStore path, sets it to state 2 and broadcasts a cache change
 * with its row id so screens reload that row. The intent's action is not read, so ACTION_START and
 * ACTION_SYNC run the same pass.
 */
package com.telteno.mobile.sync.offline;

import android.app.IntentService;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.cache.CloudStatusRegistry;
import com.telteno.mobile.sync.filetransfer.MediaDownload;
import com.telteno.mobile.sync.util.AppLog;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * Downloads a copy of every item marked for offline use (state 1) into OfflineMediaStore and marks
 * it kept (state 2). ACTION_START runs the same pass after the storage has changed.
 */
public class OfflineService extends IntentService {
    private static final String TAG = "OfflineService";
    public static final String ACTION_START = "com.telteno.mobile.sync.offline.START";
    public static final String ACTION_SYNC = "com.telteno.mobile.sync.offline.SYNC";

    public OfflineService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SyncApplication application = (SyncApplication) getApplication();
        SQLiteDatabase db = application.getMainDatabase();
        List pending = CloudStatusRegistry.getMediaWithState(1, db);
        Iterator iterator = pending.iterator();
        while (iterator.hasNext()) {
            ContentMedia media = (ContentMedia) iterator.next();
            File target = OfflineMediaStore.getFile(media);
            try {
                MediaDownload.download(media, target, null);
                // The state moves to 2 only after the download returns without an IOException, so
                // a failed item stays in state 1 and is tried again on the next pass.
                CloudStatusRegistry.setState(media.id, 2, db);
                Intent changed = new Intent(CloudStatusRegistry.ACTION_CACHE_CHANGED);
                changed.putExtra(CloudStatusRegistry.EXTRA_ROWS, new long[] {media.rowId});
                sendBroadcast(changed);
            } catch (IOException e) {
                // A failure is logged and the loop goes on with the next item.
                AppLog.warning(TAG, "offline copy failed for " + media.path + ": " + e);
            }
        }
    }
}
