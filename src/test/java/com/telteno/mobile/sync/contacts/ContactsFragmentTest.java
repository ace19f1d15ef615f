/*
 * Checks that the contacts screen lists the devices that have backed-up contacts, each with its
 * contact count. The test seeds contact lists into the account's sources in StandInServer's store,
 * calls ContactsFragment.prepareContacts, and hosts the fragment in a plain FragmentActivity. It
 * then waits for the progress bar to go before reading the own-device row and the list of other
 * devices.
 */
package com.telteno.mobile.sync.contacts;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.backup.BackupFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

import standin.Json;
import standin.StandInServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
@Config(application = SyncApplication.class)
public class ContactsFragmentTest {

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    @Test
    public void listsTheDevicesWithBackedUpContacts() throws Exception {
        final BackupFixture fixture = new BackupFixture();
        fixture.addDevice("d3", "Old phone");
        final Store store = StandInServer.store();
        // Holds the store's monitor while editing the account's maps, which are reached through
        // the shared store object.
        synchronized (store) {
            final Map<String, Object> sources = Store.map(store.account(fixture.uid), "sources");
            // One contact goes under BackupFixture.DEVICE_ID and two under d2. Device d3 gets a
            // name but no contacts.
            Store.list(Store.map(sources, BackupFixture.DEVICE_ID), "contacts").add(Json.object("id", 1L, "name", "Ann"));
            Store.list(Store.map(sources, "d2"), "contacts").add(Json.object("id", 1L, "name", "Bob"));
            Store.list(Store.map(sources, "d2"), "contacts").add(Json.object("id", 2L, "name", "Cy"));
        }
        // Called before the fragment is added, so the fragment starts from the prepared data.
        ContactsFragment.prepareContacts();
        final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ContactsFragment()).commitNow();
        // Rows are read only after the progress bar is GONE, once loading has finished.
        BackupFixture.waitFor(() -> activity.findViewById(R.id.contactsProgressBar).getVisibility() == View.GONE);

        final View own = activity.findViewById(R.id.contactsOwnDevice);
        assertEquals(View.VISIBLE, own.getVisibility());
        // The bracketed count matches the single entry seeded under BackupFixture.DEVICE_ID.
        assertEquals("Phone (1)", ((TextView) own.findViewById(R.id.contactsDeviceName)).getText().toString());
        final LinearLayout others = (LinearLayout) activity.findViewById(R.id.contactsDevicesLayout);
        // Only one other row appears. d3 was named but given no contacts, and d2 shows its two
        // entries.
        assertEquals(1, others.getChildCount());
        assertEquals("Tablet (2)", ((TextView) others.getChildAt(0).findViewById(R.id.contactsDeviceName)).getText().toString());
    }
}
