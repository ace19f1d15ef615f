/*
 * Connects the content observers, the restore broadcasts and the two backup services. register and
 * unregister add or remove one receiver and two observers together. The registered flag and the
 * synchronized methods make repeated calls do nothing. The receiver keeps a process-wide restore
 * flag, which the scanner and the backup service read from their own threads. startBackup starts
 * the message scanner and/or the main backup service, depending on the settings and on pause and
 * restore state.
 */
package com.telteno.mobile.sync.backup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.ContactsContract;
import android.provider.Telephony;

import com.telteno.mobile.backend.fsio.MediaType;
import com.telteno.mobile.backend.fsio.sync.SyncClient;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.messages.MessagesFragment;
import com.telteno.mobile.sync.util.AppLog;
import com.telteno.mobile.sync.util.AppSettings;

/**
 * Starts the backup services for what is switched on, watches messages and contacts, and keeps
 * the message backup still while messages are being restored.
 */
public class BackupController {
    private static final String TAG = "BackupController";
    /**
     * Static and volatile because it is written on the main thread by the receiver and read on
     * both services' worker threads.
     */
    private static volatile boolean restoreRunning;

    private final Context context;
    private final SyncClient syncClient;
    private final BroadcastReceiver restoreReceiver = new RestoreStateReceiver();
    private final BackupObserver messagesObserver;
    private final BackupObserver contactsObserver;
    private boolean registered;

    public BackupController(Context context, SyncClient syncClient) {
        this.context = context.getApplicationContext();
        this.syncClient = syncClient;
        messagesObserver = new BackupObserver(MediaType.SMS, Telephony.Sms.CONTENT_URI, this.context);
        contactsObserver = new BackupObserver(MediaType.CONTACTS, ContactsContract.Contacts.CONTENT_URI, this.context);
    }

    public static boolean isRestoreRunning() {
        return restoreRunning;
    }

    public final SyncClient getSyncClient() {
        return syncClient;
    }

    /**
     * The ctx argument is not used; everything registers on the application context kept by the
     * constructor.
     */
    public final synchronized void register(Context ctx) {
        if (registered) {
            return;
        }
        final IntentFilter filter = new IntentFilter(SyncApplication.RESTORE_STARTED_ACTION);
        filter.addAction(MessagesFragment.SMS_RESTORE_FINISHED_ACTION);
        context.registerReceiver(restoreReceiver, filter);
        messagesObserver.start();
        contactsObserver.start();
        registered = true;
    }

    public final synchronized void unregister(Context ctx) {
        if (!registered) {
            return;
        }
        context.unregisterReceiver(restoreReceiver);
        messagesObserver.stop();
        contactsObserver.stop();
        registered = false;
    }

    /**
     * A pause blocks both services. Message scanning also needs the feature switch, the setting
     * and no restore in progress.
     */
    public final void startBackup(Context ctx) {
        if (BackupWorker.isBackupPaused()) {
            AppLog.debug(TAG, "backup paused, not starting");
            return;
        }
        if (SyncApplication.isSmsBackupFeatureOn() && AppSettings.isBackupEnabled(MediaType.SMS) && !restoreRunning) {
            context.startService(new Intent(context, BackupScannerService.class));
        }
        // One BackupService start covers photos, videos and contacts; it only runs when at least
        // one of them is enabled.
        if (AppSettings.isBackupEnabled(MediaType.MEDIA_IMAGE) || AppSettings.isBackupEnabled(MediaType.MEDIA_VIDEO)
                || (SyncApplication.isContactsBackupFeatureOn() && AppSettings.isBackupEnabled(MediaType.CONTACTS))) {
            context.startService(new Intent(context, BackupService.class));
        }
    }

    /**
     * Does nothing while the application has no controller, for example before one is set up.
     */
    public static void requestBackup(Context ctx) {
        final SyncApplication app = (SyncApplication) ctx.getApplicationContext();
        if (app.getBackupController() != null) {
            app.getBackupController().startBackup(app);
        }
    }

    static final class RestoreStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // A started broadcast sets the flag; any other action this receiver gets, which is the
            // restore-finished action, clears it.
            restoreRunning = SyncApplication.RESTORE_STARTED_ACTION.equals(intent.getAction());
            AppLog.debug(TAG, "message restore running: " + restoreRunning);
        }
    }
}
