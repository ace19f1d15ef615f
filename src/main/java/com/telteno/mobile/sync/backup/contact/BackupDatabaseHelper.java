/*
 * Keeps a local SQLite record of messages already in the cloud and, for each source, a checksum
 * and count of the last contacts backup. A message row is keyed by a string built from its
 * address, date and body hash, so callers mark and test a message with the same three values.
 * Contact state holds one row per source. ContactBackupTask reads that row before uploading and
 * rewrites it after a successful upload.
 */
package com.telteno.mobile.sync.backup.contact;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * What is already in the cloud: messages (backed up or restored) and the last contacts backup.
 */
public class BackupDatabaseHelper extends SQLiteOpenHelper {
    private static final String NAME = "backup.db";
    private static final int VERSION = 1;

    public BackupDatabaseHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE messages (message_key TEXT PRIMARY KEY)");
        db.execSQL("CREATE TABLE contacts_state (source TEXT PRIMARY KEY, checksum TEXT, count INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops both tables, so every message then counts as not backed up and
        // the next contacts run uploads again.
        db.execSQL("DROP TABLE IF EXISTS messages");
        db.execSQL("DROP TABLE IF EXISTS contacts_state");
        onCreate(db);
    }

    static String messageKey(String address, long date, String body) {
        // A null body hashes as 0, so for address 555, date 1000 and no body the key is
        // 555|1000|0.
        return address + "|" + date + "|" + (body == null ? 0 : body.hashCode());
    }

    public static void markMessageBackedUp(SQLiteDatabase db, String address, long date, String body) {
        final ContentValues values = new ContentValues();
        values.put("message_key", messageKey(address, date, body));
        // CONFLICT_IGNORE makes marking the same message twice a no-op.
        db.insertWithOnConflict("messages", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public static boolean isMessageBackedUp(SQLiteDatabase db, String address, long date, String body) {
        final Cursor cursor = db.query("messages", new String[] {"message_key"}, "message_key=?",
                new String[] {messageKey(address, date, body)}, null, null, null);
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    static String getContactsChecksum(SQLiteDatabase db, String source) {
        final Cursor cursor = db.query("contacts_state", new String[] {"checksum"}, "source=?",
                new String[] {source}, null, null, null);
        try {
            // Null when the source has never been backed up, and no checksum equals null.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    static void setContactsChecksum(SQLiteDatabase db, String source, String checksum, int count) {
        final ContentValues values = new ContentValues();
        values.put("source", source);
        values.put("checksum", checksum);
        values.put("count", count);
        // CONFLICT_REPLACE keeps a single row per source and overwrites the previous checksum and
        // count.
        db.insertWithOnConflict("contacts_state", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
