/*
 * Finds media store images or videos whose files exist and are not recorded as uploaded, and
 * uploads each into the per-device cloud folder for its type. A successful upload is recorded in
 * the metadata database by media type and media store id, which is what findNew checks, so a
 * failed upload is found again next time. PhotoBackupTask records restored files the same way, so
 * they are not uploaded back.
 */
package com.telteno.mobile.sync.backup.media;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import com.telteno.mobile.backend.fsio.MediaType;
import com.telteno.mobile.backend.fsio.request.FileUploadRequest;
import com.telteno.mobile.backend.fsio.sync.SyncClient;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.backup.MediaBackupObserver;
import com.telteno.mobile.sync.util.AppLog;
import com.telteno.mobile.sync.util.AppSettings;
import com.telteno.mobile.sync.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the phone's photos or videos not yet uploaded, and uploads them into this device's folder
 * through the app's sync uploader.
 */
public class MediaUploader {
    private static final String TAG = "MediaUploader";

    private final SyncApplication app;
    private final SyncClient syncClient;

    public MediaUploader(SyncApplication app, SyncClient syncClient) {
        this.app = app;
        this.syncClient = syncClient;
    }

    /**
     * The folder in this device's cloud folder that uploads of the given kind go to.
     */
    public static String getBackupFolder(String deviceFolder, MediaType type) {
        // For device folder Phone and a video this gives /me/files/devices/Phone/Videos; every
        // other type goes to Photos.
        return "/me/files/devices/" + deviceFolder + (MediaType.MEDIA_VIDEO.equals(type) ? "/Videos" : "/Photos");
    }

    public static String getDeviceFolder() {
        final String folder = AppSettings.getDataFolder();
        // The configured data folder wins, and an empty one falls back to the device name.
        return StringUtils.isEmpty(folder) ? AppSettings.getDeviceName() : folder;
    }

    public final List findNew(MediaType type) {
        final List found = new ArrayList();
        final SQLiteDatabase db = app.getMetadataDatabase();
        final Cursor cursor = app.getContentResolver().query(MediaBackupObserver.getContentUri(type),
                new String[] {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA}, null, null,
                MediaStore.MediaColumns._ID);
        if (cursor == null) {
            return found;
        }
        try {
            while (cursor.moveToNext()) {
                final long id = cursor.getLong(0);
                final String data = cursor.getString(1);
                // Rows without a path, rows whose file is gone and rows already recorded are
                // skipped.
                if (data != null && new File(data).isFile() && !MetadataDatabaseHelper.isUploaded(db, type.getKey(), id)) {
                    found.add(new LocalMedia(type, id, new File(data)));
                }
            }
        } finally {
            cursor.close();
        }
        return found;
    }

    public final boolean upload(LocalMedia media) {
        final String targetDir = getBackupFolder(getDeviceFolder(), media.type);
        final FileUploadRequest request = new FileUploadRequest(app.getContentResolver(), Uri.fromFile(media.file), targetDir);
        if (!syncClient.upload(request)) {
            AppLog.error(TAG, "upload failed: " + media.file.getName());
            return false;
        }
        // The record is written only after the upload succeeds, and the size is read from the file
        // at this moment.
        MetadataDatabaseHelper.setUploaded(app.getMetadataDatabase(), media.type.getKey(), media.id,
                media.file.getPath(), media.file.length(), targetDir + "/" + media.file.getName());
        return true;
    }

    public static final class LocalMedia {
        final MediaType type;
        final long id;
        final File file;

        LocalMedia(MediaType type, long id, File file) {
            this.type = type;
            this.id = id;
            this.file = file;
        }
    }
}
