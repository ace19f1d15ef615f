/*
 * Runs one scan at a time on its own thread. It reads the phone's messages in date order and keeps
 * those that the backup database does not list as backed up. It then queues them in BackupService
 * and starts that service. State changes go to an optional listener and are broadcast with
 * BackupService's action. A static running flag, checked under the class lock, rejects new starts
 * while a scan is in progress or while messages are being restored.
 */
package com.telteno.mobile.sync.backup;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.provider.Telephony;

import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.backup.contact.BackupDatabaseHelper;
import com.telteno.mobile.sync.state.SyncState;
import com.telteno.mobile.sync.util.AppLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks through the phone's messages for those not yet in the cloud, and hands them to the
 * backup service.
 */
public class BackupScannerService extends Service implements Runnable {
    private static final String TAG = "BackupScannerService";
    private static final String[] COLUMNS = {Telephony.Sms.ADDRESS, Telephony.Sms.BODY, Telephony.Sms.DATE,
            Telephony.Sms.TYPE, Telephony.Sms.READ};

    /**
     * Set when the system creates the service. getInstance only constructs one itself if onCreate
     * has not run yet.
     */
    private static BackupScannerService instance;
    private static volatile SyncState state = SyncState.IDLE;
    private static volatile ServiceStateListener stateListener;
    private static volatile boolean running;

    public static synchronized BackupScannerService getInstance() {
        if (instance == null) {
            instance = new BackupScannerService();
        }
        return instance;
    }

    public final void setStateListener(ServiceStateListener listener) {
        stateListener = listener;
    }

    public final SyncState getState() {
        return state;
    }

    /**
     * The listener is read once into a local, so clearing it on another thread cannot cause a null
     * call.
     */
    private void setState(SyncState newState) {
        state = newState;
        final ServiceStateListener listener = stateListener;
        if (listener != null) {
            listener.onStateChanged(newState);
        }
        sendBroadcast(new Intent(BackupService.STATE_CHANGED_ACTION));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (BackupScannerService.class) {
            instance = this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        synchronized (BackupScannerService.class) {
            // Check and set happen under the class lock, so two quick starts cannot launch two
            // scan threads.
            if (running || BackupController.isRestoreRunning()) {
                return START_NOT_STICKY;
            }
            running = true;
        }
        new Thread(this, TAG).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void run() {
        final SyncApplication app = (SyncApplication) getApplicationContext();
        final List found = new ArrayList();
        setState(SyncState.SCANNING_SMS);
        try {
            final SQLiteDatabase db = app.getBackupDatabase();
            // Sorted ascending by DATE, so found messages keep their chronological order.
            final Cursor cursor = getContentResolver().query(Telephony.Sms.CONTENT_URI, COLUMNS, null, null,
                    Telephony.Sms.DATE);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        final ContentValues message = new ContentValues();
                        message.put(Telephony.Sms.ADDRESS, cursor.getString(0));
                        message.put(Telephony.Sms.BODY, cursor.getString(1));
                        message.put(Telephony.Sms.DATE, cursor.getLong(2));
                        message.put(Telephony.Sms.TYPE, cursor.getInt(3));
                        message.put(Telephony.Sms.READ, cursor.getInt(4));
                        // A message counts as backed up by its address, date and body together.
                        if (!BackupDatabaseHelper.isMessageBackedUp(db, cursor.getString(0), cursor.getLong(2),
                                cursor.getString(1))) {
                            found.add(message);
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (RuntimeException e) {
            AppLog.error(TAG, "message scan failed: " + e);
        }
        AppLog.debug(TAG, "messages to back up: " + found.size());
        // Checked again because a restore may have started while the scan was running.
        if (!found.isEmpty() && !BackupController.isRestoreRunning()) {
            BackupService.addMessages(found);
            startService(new Intent(this, BackupService.class));
        }
        // Cleared before stopSelf so that a new start arriving later can begin another scan.
        running = false;
        setState(SyncState.IDLE);
        stopSelf();
    }
}
