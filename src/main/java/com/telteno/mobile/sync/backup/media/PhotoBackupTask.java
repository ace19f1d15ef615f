/*
 * On its own thread, restores the files listed in the source's cloud folder for each selected type
 * into the app's external files folder. Images are restored first into the pictures folder, then
 * videos into the movies folder. Each downloaded file is added to the media store and recorded as
 * uploaded under its new id, so MediaUploader does not upload it back. Files that already exist
 * locally are skipped, which lets a repeated run resume where the last one stopped.
 */
package com.telteno.mobile.sync.backup.media;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.telteno.mobile.backend.client.FsioClient;
import com.telteno.mobile.backend.fsio.MediaType;
import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.request.FileDownloadRequest;
import com.telteno.mobile.backend.fsio.request.MediaListRequest;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.backup.BackupSelection;
import com.telteno.mobile.sync.backup.MediaBackupObserver;
import com.telteno.mobile.sync.util.AppLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;

/**
 * Brings a device's backed-up photos and videos back onto the phone.
 */
public class PhotoBackupTask implements Runnable {
    private static final String TAG = "PhotoBackupTask";

    private final Context context;
    private final String source;
    private final BackupSelection selection;
    private final FsioClient client;
    private volatile boolean running;

    public PhotoBackupTask(Context context, String source, BackupSelection selection, FsioClient client) {
        this.context = context.getApplicationContext();
        this.source = source;
        this.selection = selection;
        this.client = client;
    }

    public final void start() {
        running = true;
        new Thread(this, TAG).start();
    }

    public final boolean isRunning() {
        return running;
    }

    @Override
    public final void run() {
        try {
            if (selection.isSelected(MediaType.MEDIA_IMAGE)) {
                restore(MediaType.MEDIA_IMAGE, Environment.DIRECTORY_PICTURES);
            }
            if (selection.isSelected(MediaType.MEDIA_VIDEO)) {
                restore(MediaType.MEDIA_VIDEO, Environment.DIRECTORY_MOVIES);
            }
        } catch (Exception e) {
            AppLog.error(TAG, "restore failed: " + e);
        } finally {
            running = false;
        }
    }

    private void restore(MediaType type, String localFolder) throws Exception {
        // The source is used as the device folder name, so this lists the same folder
        // MediaUploader uploads to when the source matches it.
        final MediaListRequest list = new MediaListRequest(MediaUploader.getBackupFolder(source, type));
        client.executeSync(list);
        if (!list.isSuccessful()) {
            AppLog.error(TAG, "listing " + type + " failed");
            return;
        }
        final File targetDir = new File(context.getExternalFilesDir(null), localFolder);
        targetDir.mkdirs();
        final JSONArray items = list.getItems();
        for (int i = 0; i < items.length(); i++) {
            final JSONObject item = items.getJSONObject(i);
            // Only the last part of the listed name is used, so a name that contains folders still
            // lands directly in targetDir.
            final File target = new File(targetDir, new File(item.getString("name")).getName());
            if (target.exists()) {
                continue;
            }
            final ContentMedia media = new ContentMedia();
            media.path = item.getString("path");
            final FileDownloadRequest download = new FileDownloadRequest(media, target, null);
            client.executeSync(download);
            if (download.isSuccessful()) {
                final ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, target.getPath());
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, target.getName());
                values.put(MediaStore.MediaColumns.SIZE, target.length());
                final Uri uri = context.getContentResolver().insert(MediaBackupObserver.getContentUri(type), values);
                // Without a media store uri there is no id to record, so the file stays on disk
                // but unrecorded.
                if (uri != null) {
                    MetadataDatabaseHelper.setUploaded(((SyncApplication) context).getMetadataDatabase(), type.getKey(),
                            ContentUris.parseId(uri), target.getPath(), target.length(), item.getString("path"));
                }
            } else {
                // The partial file of a failed download is removed, so the exists check does not
                // skip it on the next run.
                target.delete();
            }
        }
    }
}
