/*
 * Watches one folder for files that finish writing or are moved in. If backup of the folder's
 * media type is enabled, it flags that type as changed and asks for a backup on the main thread.
 */
package com.telteno.mobile.sync.backup.folder;

import android.content.Context;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;

import com.telteno.mobile.backend.fsio.MediaType;
import com.telteno.mobile.sync.backup.BackupController;
import com.telteno.mobile.sync.util.AppSettings;

import java.io.File;

/**
 * Watches one folder of photos or videos: a file written or moved into it starts a backup.
 */
public class FolderObserver extends FileObserver {
    private static final int EVENTS = CLOSE_WRITE | MOVED_TO;

    private final Context context;
    private final MediaType type;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public FolderObserver(File folder, MediaType type, Context context) {
        super(folder, EVENTS);
        this.type = type;
        this.context = context.getApplicationContext();
    }

    @Override
    public final void onEvent(int event, String path) {
        // Events without a file name and bits outside the mask are dropped, and a type whose
        // backup is off never raises the pending flag.
        if (path == null || (event & EVENTS) == 0 || !AppSettings.isBackupEnabled(type)) {
            return;
        }
        AppSettings.setChangesPending(type.getKey(), true);
        // onEvent runs on the observer's own thread, so the backup request is posted to the main
        // looper.
        handler.post(new Runnable() {
            @Override
            public void run() {
                BackupController.requestBackup(context);
            }
        });
    }
}
