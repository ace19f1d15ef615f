/*
 * Stores each folder that holds media together with its media type key, so FolderObserverTask can
 * rebuild its observers from the folders it already knows. addFolder overwrites by path, and
 * getFolders returns every row as a map from path to type.
 */
package com.telteno.mobile.sync.backup.folder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The phone's folders that hold photos or videos, so they can be watched from the start.
 */
public class CacheDatabaseHelper extends SQLiteOpenHelper {
    private static final String NAME = "foldercache.db";
    private static final int VERSION = 1;

    public CacheDatabaseHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE folders (path TEXT PRIMARY KEY, media_type TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops the folder list, and the next FolderObserverTask scan fills it again.
        db.execSQL("DROP TABLE IF EXISTS folders");
        onCreate(db);
    }

    public static void addFolder(SQLiteDatabase db, String path, String mediaType) {
        final ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("media_type", mediaType);
        // Because rows are replaced by path, a folder seen for both images and videos keeps the
        // type written last, which is video in FolderObserverTask's scan order.
        db.insertWithOnConflict("folders", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * @return folder path to media type key.
     */
    public static Map getFolders(SQLiteDatabase db) {
        final Map folders = new LinkedHashMap();
        final Cursor cursor = db.query("folders", new String[] {"path", "media_type"}, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                folders.put(cursor.getString(0), cursor.getString(1));
            }
        } finally {
            cursor.close();
        }
        return folders;
    }
}
