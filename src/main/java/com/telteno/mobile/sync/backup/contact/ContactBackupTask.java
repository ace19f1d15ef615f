/*
 * Reads the phone's contacts into a JSON array, hashes its text and uploads it for one source only
 * when the hash differs from the one stored after the last successful upload. start marks the task
 * running and registers the source as pending before the worker thread runs. run clears both in
 * its finally block, so the callback always fires after they are reset. A matching hash counts as
 * success without any request, and success also clears the contacts pending-changes flag.
 */
package com.telteno.mobile.sync.backup.contact;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.ContactsContract;

import com.telteno.mobile.backend.client.FsioClient;
import com.telteno.mobile.backend.fsio.MediaType;
import com.telteno.mobile.backend.fsio.request.ContactBackupRequest;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.util.AppLog;
import com.telteno.mobile.sync.util.AppSettings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends the phone's contacts to the cloud under the given source, when they changed since the last
 * backup.
 */
public class ContactBackupTask implements Runnable {
    private static final String TAG = "ContactBackupTask";

    private final String source;
    private final BackupCallback callback;
    private final FsioClient client;
    private volatile boolean running;

    public ContactBackupTask(String source, BackupCallback callback, FsioClient client) {
        this.source = source;
        this.callback = callback;
        this.client = client;
    }

    public final void start() {
        running = true;
        ((SyncApplication) SyncApplication.getAppContext()).getCloudBackupCollector().add(source);
        new Thread(this, TAG).start();
    }

    public final boolean isRunning() {
        return running;
    }

    @Override
    public final void run() {
        final SyncApplication app = (SyncApplication) SyncApplication.getAppContext();
        boolean success = false;
        int count = 0;
        try {
            final JSONArray contacts = readContacts(app.getContentResolver());
            count = contacts.length();
            // The checksum is the hash of the whole JSON text, so editing a name, number or email
            // changes the text being hashed.
            final String checksum = String.valueOf(contacts.toString().hashCode());
            final SQLiteDatabase db = app.getBackupDatabase();
            // A stored null checksum never matches, so the first run for a source always uploads.
            if (checksum.equals(BackupDatabaseHelper.getContactsChecksum(db, source))) {
                success = true;
            } else {
                final ContactBackupRequest request = new ContactBackupRequest(source, AppSettings.getDeviceId(), contacts);
                client.executeSync(request);
                success = request.isSuccessful();
                if (success) {
                    // The checksum is stored only after the server accepts the upload, so a failed
                    // run uploads again next time.
                    BackupDatabaseHelper.setContactsChecksum(db, source, checksum, count);
                }
            }
            if (success) {
                AppSettings.setChangesPending(MediaType.CONTACTS.getKey(), false);
            }
        } catch (JSONException | RuntimeException e) {
            AppLog.error(TAG, "contacts backup failed: " + e);
        } finally {
            running = false;
            app.getCloudBackupCollector().remove(source);
        }
        // This runs on the worker thread, after running is false and the source has left the
        // pending list.
        if (success) {
            callback.onBackupCompleted(count);
        } else {
            callback.onBackupFailed();
        }
    }

    static JSONArray readContacts(ContentResolver resolver) throws JSONException {
        // LinkedHashMap keeps contacts in first-seen order, and the query sorts by contact id, so
        // the same contacts always give the same JSON text.
        final Map contacts = new LinkedHashMap();
        final Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI,
                new String[] {ContactsContract.Data.CONTACT_ID, ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1},
                null, null, ContactsContract.Data.CONTACT_ID);
        // With no provider cursor the result is an empty array, which is still hashed and compared
        // like any other.
        if (cursor == null) {
            return new JSONArray();
        }
        try {
            while (cursor.moveToNext()) {
                final long id = cursor.getLong(0);
                // Rows of one contact share CONTACT_ID, and its object is created on the first
                // row; rows (7, name, Ann) and (7, phone, 123) give one object with name Ann and
                // phones [123].
                JSONObject contact = (JSONObject) contacts.get(id);
                if (contact == null) {
                    contact = new JSONObject();
                    contact.put("id", id);
                    contact.put("phones", new JSONArray());
                    contact.put("emails", new JSONArray());
                    contacts.put(id, contact);
                }
                final String mimeType = cursor.getString(1);
                final String value = cursor.getString(2);
                // Rows of other MIME types are ignored but still leave the contact in the result
                // with empty lists, and a second name row overwrites the first.
                if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    contact.put("name", value);
                } else if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    contact.getJSONArray("phones").put(value);
                } else if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    contact.getJSONArray("emails").put(value);
                }
            }
        } finally {
            cursor.close();
        }
        final JSONArray result = new JSONArray();
        for (Object contact : contacts.values()) {
            result.put(contact);
        }
        return result;
    }
}
