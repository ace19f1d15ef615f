/*
 * Records every uploaded or restored photo and video by media type key and media store id, along
 * with its local path, size and cloud path. isUploaded is the only lookup, so only the type and id
 * decide whether an item counts as done.
 */
package com.telteno.mobile.sync.backup.media;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The photos and videos already uploaded from this phone, by media store id.
 */
public class MetadataDatabaseHelper extends SQLiteOpenHelper {
    private static final String NAME = "mediametadata.db";
    private static final int VERSION = 1;

    public MetadataDatabaseHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The pair (media_type, media_id) is the key, so the same id may appear once per type.
        db.execSQL("CREATE TABLE uploaded (media_type TEXT, media_id INTEGER, path TEXT, size INTEGER, "
                + "remote_path TEXT, PRIMARY KEY (media_type, media_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping the table on upgrade makes every media item look new, so each would be uploaded
        // again.
        db.execSQL("DROP TABLE IF EXISTS uploaded");
        onCreate(db);
    }

    public static boolean isUploaded(SQLiteDatabase db, String mediaType, long mediaId) {
        final Cursor cursor = db.query("uploaded", new String[] {"media_id"}, "media_type=? AND media_id=?",
                new String[] {mediaType, String.valueOf(mediaId)}, null, null, null);
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    public static void setUploaded(SQLiteDatabase db, String mediaType, long mediaId, String path, long size,
            String remotePath) {
        final ContentValues values = new ContentValues();
        values.put("media_type", mediaType);
        values.put("media_id", mediaId);
        values.put("path", path);
        values.put("size", size);
        values.put("remote_path", remotePath);
        // An existing row with the same type and id is replaced; a changed file under the same id
        // keeps only its newest path and size.
        db.insertWithOnConflict("uploaded", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
