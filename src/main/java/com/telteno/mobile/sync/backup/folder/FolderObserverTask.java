/*
 * In the background, scans the media store for images and then videos, records each file's parent
 * folder, and then starts a FolderObserver on every recorded folder that still exists. The map of
 * path to observer goes to the listener on the main thread; if the task is cancelled, the
 * observers started so far are stopped instead. Folders stay recorded between runs, so a folder
 * whose media was removed is still watched while it exists.
 */
package com.telteno.mobile.sync.backup.folder;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.telteno.mobile.backend.fsio.MediaType;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.backup.MediaBackupObserver;
import com.telteno.mobile.sync.util.AppLog;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Finds the folders that hold photos and videos, remembers them, and starts a FolderObserver on
 * each.
 */
public class FolderObserverTask extends AsyncTask<Void, Void, HashMap> {
    private static final String TAG = "FolderObserverTask";

    private final BackupFolderListener listener;

    public FolderObserverTask(BackupFolderListener listener) {
        this.listener = listener;
    }

    @Override
    protected final HashMap doInBackground(Void... params) {
        final SyncApplication app = (SyncApplication) SyncApplication.getAppContext();
        final SQLiteDatabase db = app.getCacheDatabase();
        findFolders(app, db, MediaType.MEDIA_IMAGE);
        findFolders(app, db, MediaType.MEDIA_VIDEO);

        final HashMap observers = new HashMap();
        final Iterator iterator = CacheDatabaseHelper.getFolders(db).entrySet().iterator();
        // The cancel check only stops new observers from starting; those already started stay in
        // the map, and onCancelled stops them.
        while (iterator.hasNext() && !isCancelled()) {
            final Map.Entry folder = (Map.Entry) iterator.next();
            final File path = new File((String) folder.getKey());
            if (path.isDirectory()) {
                // Any stored key other than the video key, including null, means images.
                final MediaType type = MediaType.MEDIA_VIDEO.getKey().equals(folder.getValue())
                        ? MediaType.MEDIA_VIDEO : MediaType.MEDIA_IMAGE;
                final FolderObserver observer = new FolderObserver(path, type, app);
                observer.startWatching();
                observers.put(path.getPath(), observer);
            }
        }
        return observers;
    }

    private static void findFolders(SyncApplication app, SQLiteDatabase db, MediaType type) {
        final Cursor cursor;
        try {
            // A missing or failing media store is logged and that type is skipped, but the other
            // type and the stored folders still get observers.
            cursor = app.getContentResolver().query(MediaBackupObserver.getContentUri(type),
                    new String[] {MediaStore.MediaColumns.DATA}, null, null, null);
        } catch (RuntimeException e) {
            AppLog.warning(TAG, "no media store: " + e);
            return;
        }
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                final String data = cursor.getString(0);
                if (data != null) {
                    // Only the parent folder is recorded, and a bare file name without one is
                    // skipped.
                    final File parent = new File(data).getParentFile();
                    if (parent != null) {
                        CacheDatabaseHelper.addFolder(db, parent.getPath(), type.getKey());
                    }
                }
            }
        } finally {
            cursor.close();
        }
    }

    @Override
    protected final void onPostExecute(HashMap observers) {
        listener.setBackupFolderObservers(observers);
    }

    @Override
    protected final void onCancelled(HashMap observers) {
        if (observers != null) {
            for (Object observer : observers.values()) {
                ((FolderObserver) observer).stopWatching();
            }
        }
    }
}
