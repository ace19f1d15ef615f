/*
 * Watches the external media store for photos or videos, depending on the type it is given.
 */
package com.telteno.mobile.sync.backup;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import com.telteno.mobile.backend.fsio.MediaType;

/**
 * Watches the phone's photos or videos.
 */
public class MediaBackupObserver extends BackupObserver {
    public MediaBackupObserver(MediaType type, Context context) {
        super(type, getContentUri(type), context);
    }

    /**
     * MEDIA_VIDEO maps to the video URI; every other type, null included, maps to the image URI.
     */
    public static Uri getContentUri(MediaType type) {
        return MediaType.MEDIA_VIDEO.equals(type) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }
}
