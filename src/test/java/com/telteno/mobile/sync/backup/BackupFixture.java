/*
 * Sets up each backup test: it starts StandInServer in a new temporary folder and creates an
 * account reachable through a fixed ticket. It registers this device and a second one, points the
 * app's session and settings at this device, and installs the SMS, contacts and media content
 * providers. waitFor pumps the main looper until a condition holds. scanFindsMessages runs the
 * scanner and checks which services it started.
 */
package com.telteno.mobile.sync.backup;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.telteno.mobile.sync.state.SyncState;

import com.telteno.mobile.backend.client.SessionAccount;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.util.AppSettings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.Json;
import standin.StandInServer;
import standin.Store;
import standin.host.ContactsStoreProvider;
import standin.host.MediaStoreProvider;
import standin.host.SmsStoreProvider;

/**
 * Test set-up for the backup tests: the stand-in server with a signed-in account and this device
 * ("Phone", id d1), and the stand-in SMS, contacts and media stores.
 */
public final class BackupFixture {
    /**
     * Id and name of this device; the name is also set as its data folder.
     */
    public static final String DEVICE_ID = "d1";
    public static final String DEVICE_NAME = "Phone";

    public final SyncApplication app;
    public final String uid;

    public BackupFixture() throws Exception {
        app = (SyncApplication) RuntimeEnvironment.getApplication();
        final File dir = Files.createTempDirectory("standin").toFile();
        StandInServer.start(dir);
        // The account's third argument is one day ahead, 86,400,000 ms from now.
        uid = StandInServer.addAccount("user", "secret", System.currentTimeMillis() + 86400000L, 1L << 30);
        final Store store = StandInServer.store();
        // Store changes are made holding the store's own lock, as the other helpers here do.
        synchronized (store) {
            // The ticket maps to the account, and the session below carries the same ticket, so
            // the app's requests resolve to this account.
            store.map("tickets").put("ticket-1", uid);
            Store.map(store.account(uid), "devices").put(DEVICE_ID, Json.object("id", DEVICE_ID, "name", DEVICE_NAME,
                    "folder", DEVICE_NAME, "path", "/me/devices/" + DEVICE_ID, "version", 1L));
        }
        // A second device, so the account holds more than this one.
        addDevice("d2", "Tablet");
        app.getFsioClient().getSession().setAccount(new SessionAccount(uid, "user", "ticket-1"));
        app.getFsioClient().getSession().setDeviceId(DEVICE_ID);
        AppSettings.setDeviceId(DEVICE_ID);
        AppSettings.setDeviceName(DEVICE_NAME);
        AppSettings.setDataFolder(DEVICE_NAME);
        // Registers each provider under its authority so the app's content resolver queries reach
        // it.
        Robolectric.setupContentProvider(SmsStoreProvider.class, SmsStoreProvider.AUTHORITY);
        Robolectric.setupContentProvider(ContactsStoreProvider.class, ContactsStoreProvider.AUTHORITY);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
    }

    /**
     * Same entry shape as this device's; putting an existing id replaces its entry.
     */
    public void addDevice(String id, String name) {
        final Store store = StandInServer.store();
        synchronized (store) {
            Store.map(store.account(uid), "devices").put(id, Json.object("id", id, "name", name, "folder", name,
                    "path", "/me/devices/" + id, "version", 1L));
        }
    }

    /**
     * The message or contacts backup the server keeps for a device.
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> source(String deviceId) {
        final Store store = StandInServer.store();
        synchronized (store) {
            // Null when the server holds no backup for that device.
            return (Map<String, Object>) Store.map(store.account(uid), "sources").get(deviceId);
        }
    }

    /**
     * Runs the main looper until the condition holds (background work posts its results there).
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up with an AssertionError after 10 seconds.
        final long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs tasks posted to the main looper, then sleeps briefly so background threads can
            // move on.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more pass runs whatever the step that made the condition true posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the scanner and tells whether it handed messages on to the backup service.
     */
    public static boolean scanFindsMessages() throws InterruptedException {
        // Guarded by its own lock, since the listener adds to it while the wait loop reads it.
        final List<SyncState> states = new ArrayList<SyncState>();
        BackupScannerService.getInstance().setStateListener(state -> {
            synchronized (states) {
                states.add(state);
            }
        });
        // Clears earlier service starts so only those from this scan are looked at.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        Robolectric.buildService(BackupScannerService.class).create().startCommand(0, 1);
        BackupFixture.waitFor(() -> {
            synchronized (states) {
                return states.contains(SyncState.IDLE);
            }
        });
        Intent next;
        // Drains the started-service queue: true on the first BackupService start, false once none
        // remain.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (BackupService.class.getName().equals(next.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }
}
