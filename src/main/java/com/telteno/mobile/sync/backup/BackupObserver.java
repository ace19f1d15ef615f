/*
 * Listens for changes to one content URI and its descendants. When backup of its type is enabled,
 * each change marks the type as having pending changes and requests a backup through the
 * controller.
 */
package com.telteno.mobile.sync.backup;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.telteno.mobile.backend.fsio.MediaType;
import com.telteno.mobile.sync.util.AppSettings;

/**
 * Watches one kind of content on the phone. A change marks it pending and starts a backup.
 */
public class BackupObserver extends ContentObserver {
    protected final Context context;
    protected final MediaType type;
    private final Uri uri;

    public BackupObserver(MediaType type, Uri uri, Context context) {
        // The main-looper handler delivers onChange on the main thread.
        super(new Handler(Looper.getMainLooper()));
        this.type = type;
        this.uri = uri;
        this.context = context.getApplicationContext();
    }

    public final void start() {
        // true also reports changes to URIs below this one, such as single rows.
        context.getContentResolver().registerContentObserver(uri, true, this);
    }

    public final void stop() {
        context.getContentResolver().unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange) {
        // When backup of this type is disabled, changes are ignored and nothing is marked pending.
        if (AppSettings.isBackupEnabled(type)) {
            AppSettings.setChangesPending(type.getKey(), true);
            BackupController.requestBackup(context);
        }
    }
}
