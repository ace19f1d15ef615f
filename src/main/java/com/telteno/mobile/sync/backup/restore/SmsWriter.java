/*
 * Restores text messages into the phone's SMS provider: fromJson turns a backed-up JSON message
 * into provider columns, exists looks for an identical row, and write records the message in the
 * backup database before inserting it only when no identical row is present. canWrite is the gate
 * callers check before writing, because from KitKat on only the default SMS app may write to the
 * provider.
 */
package com.telteno.mobile.sync.backup.restore;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.provider.Telephony;

import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.backup.contact.BackupDatabaseHelper;
import com.telteno.mobile.sync.messages.ChangeDefaultSmsAppActivity;

import org.json.JSONObject;

/**
 * Writes restored messages into the phone's SMS store. Each written message is recorded as backed
 * up, so the message backup does not send it to the cloud again.
 */
public final class SmsWriter {
    private SmsWriter() {
    }

    public static boolean canWrite() {
        // Before KitKat any app holding the SMS permission can write; from KitKat on this is true
        // only when isDefaultSmsApp reports true.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || ChangeDefaultSmsAppActivity.isDefaultSmsApp();
    }

    public static ContentValues fromJson(JSONObject message) {
        final ContentValues values = new ContentValues();
        values.put(Telephony.Sms.ADDRESS, message.optString("address"));
        values.put(Telephony.Sms.BODY, message.optString("body"));
        values.put(Telephony.Sms.DATE, message.optLong("date"));
        // A message without a type is restored into the inbox, and one without a read flag is
        // restored as read (1).
        values.put(Telephony.Sms.TYPE, message.optInt("type", Telephony.Sms.MESSAGE_TYPE_INBOX));
        values.put(Telephony.Sms.READ, message.optInt("read", 1));
        return values;
    }

    public static boolean exists(ContentResolver resolver, ContentValues message) {
        // A duplicate must match address, date and body exactly; the date is bound as its decimal
        // string.
        final Cursor cursor = resolver.query(Telephony.Sms.CONTENT_URI, new String[] {Telephony.Sms._ID},
                Telephony.Sms.ADDRESS + "=? AND " + Telephony.Sms.DATE + "=? AND " + Telephony.Sms.BODY + "=?",
                new String[] {message.getAsString(Telephony.Sms.ADDRESS), String.valueOf(message.getAsLong(Telephony.Sms.DATE)),
                        message.getAsString(Telephony.Sms.BODY)}, null);
        // A null cursor counts as no match, so the message would be inserted.
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns false when the message was already on the phone.
     */
    public static boolean write(Context context, ContentValues message) {
        final ContentResolver resolver = context.getContentResolver();
        final SQLiteDatabase db = ((SyncApplication) context.getApplicationContext()).getBackupDatabase();
        // The message is marked before the duplicate check, so one already on the phone is still
        // recorded and not uploaded again.
        BackupDatabaseHelper.markMessageBackedUp(db, message.getAsString(Telephony.Sms.ADDRESS),
                message.getAsLong(Telephony.Sms.DATE), message.getAsString(Telephony.Sms.BODY));
        if (exists(resolver, message)) {
            return false;
        }
        // The insert result is not checked; true only means no identical row was found.
        resolver.insert(Telephony.Sms.CONTENT_URI, message);
        return true;
    }
}
