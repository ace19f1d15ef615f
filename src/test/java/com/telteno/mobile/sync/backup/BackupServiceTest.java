/*
 * Robolectric tests that run BackupService against BackupFixture's account and check what the
 * server then holds. They cover a new photo uploaded once into this device's folder, and contacts
 * stored as this device's source and shown as updated in the contacts screen. They also cover an
 * SMS found by the scanner and backed up. Each test enables the backup kinds it checks and runs
 * the service until it reports no backup running.
 */
package com.telteno.mobile.sync.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.telteno.mobile.backend.fsio.MediaType;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.contacts.ContactsFragment;
import com.telteno.mobile.sync.state.SyncState;
import com.telteno.mobile.sync.util.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

/**
 * SyncApplication is required because the fixture casts the application to it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SyncApplication.class)
public class BackupServiceTest {
    /**
     * A new fixture per test, so each test starts a new server with a fresh account.
     */
    private BackupFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = new BackupFixture();
    }

    @After
    public void tearDown() {
        // Stops the server; the next test's fixture starts another.
        StandInServer.stop();
    }

    /**
     * Starts the service and blocks until it reports no backup running.
     */
    private void runBackup() throws InterruptedException {
        Robolectric.buildService(BackupService.class).create().startCommand(0, 1);
        BackupFixture.waitFor(() -> !BackupService.isBackupRunning());
    }

    @Test
    public void newPhotoIsUploadedToThisDevicesFolderOnce() throws Exception {
        AppSettings.setBackupEnabled(MediaType.MEDIA_IMAGE, true);
        // A three-byte file in a fresh temporary folder, registered by its path in the media store
        // as a new image.
        final File photo = new File(Files.createTempDirectory("camera").toFile(), "IMG_1.jpg");
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        final ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, photo.getPath());
        fixture.app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        // Records the progress value each time the service reports it is backing up media.
        final List<Integer> progress = new ArrayList<Integer>();
        BackupService.getInstance().setStateListener(state -> {
            if (SyncState.BACKING_UP_MEDIA.equals(state)) {
                progress.add(BackupService.getProgress());
            }
        });
        runBackup();

        // Photos go into a Photos folder under the folder named after this device.
        final String path = "/me/files/devices/Phone/Photos/IMG_1.jpg";
        final Map<String, Object> file = StandInServer.store().file(fixture.uid, path);
        assertNotNull(file);
        // One media phase, reported at progress 0, and -1 once the run has ended.
        assertEquals(1, progress.size());
        assertEquals(0, (int) progress.get(0));
        assertEquals(-1, BackupService.getProgress());
        final Object version = file.get("version");

        // A second run must leave the file's version unchanged, so the photo was not uploaded
        // again.
        runBackup();
        assertEquals(version, StandInServer.store().file(fixture.uid, path).get("version"));
    }

    @Test
    public void contactsAreBackedUpUnderThisDevice() throws Exception {
        // Only contacts are enabled here, so the image and video backups stay off.
        AppSettings.setBackupEnabled(MediaType.MEDIA_IMAGE, false);
        AppSettings.setBackupEnabled(MediaType.MEDIA_VIDEO, false);
        AppSettings.setBackupEnabled(MediaType.CONTACTS, true);
        // Three data rows for two contacts: Ann has a name and a phone number, Bob only a name, so
        // the server holds two contacts.
        addContactRow(1, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "Ann");
        addContactRow(1, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "+100");
        addContactRow(2, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "Bob");

        runBackup();

        assertEquals(2, ((List) fixture.source(BackupFixture.DEVICE_ID).get("contacts")).size());
        // Nothing is left pending after the run.
        assertFalse(fixture.app.hasPendingBackup());

        // The contacts screen loads in the background; once its progress bar is gone, this
        // device's status must start with "Updated ".
        ContactsFragment.prepareContacts();
        final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ContactsFragment()).commitNow();
        BackupFixture.waitFor(() -> activity.findViewById(R.id.contactsProgressBar).getVisibility() == View.GONE);
        final TextView status = (TextView) activity.findViewById(R.id.contactsOwnDevice).findViewById(R.id.contactsDeviceStatus);
        assertTrue(status.getText().toString().startsWith("Updated "));
    }

    /**
     * Inserts one Data row carrying a contact id, a row type and its first data value.
     */
    private void addContactRow(long contactId, String mimeType, String value) {
        final ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.CONTACT_ID, contactId);
        values.put(ContactsContract.Data.MIMETYPE, mimeType);
        values.put(ContactsContract.Data.DATA1, value);
        fixture.app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
    }

    @Test
    public void newMessagesAreScannedAndBackedUp() throws Exception {
        AppSettings.setBackupEnabled(MediaType.SMS, true);
        // One read inbox message.
        final ContentValues sms = new ContentValues();
        sms.put(Telephony.Sms.ADDRESS, "+200");
        sms.put(Telephony.Sms.BODY, "hello");
        sms.put(Telephony.Sms.DATE, 1000L);
        sms.put(Telephony.Sms.TYPE, Telephony.Sms.MESSAGE_TYPE_INBOX);
        sms.put(Telephony.Sms.READ, 1);
        fixture.app.getContentResolver().insert(Telephony.Sms.CONTENT_URI, sms);

        // The first scan sees the new message and starts BackupService, which then stores it.
        assertTrue(BackupFixture.scanFindsMessages());
        runBackup();
        assertEquals(1, ((List) fixture.source(BackupFixture.DEVICE_ID).get("messages")).size());

        // After the backup, a second scan finds nothing new and starts no backup.
        assertFalse(BackupFixture.scanFindsMessages());
    }
}
