package com.telteno.mobile.sync.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telteno.mobile.backend.fsio.CloudModels.CloudSource;
import com.telteno.mobile.backend.fsio.MediaType;
import com.telteno.mobile.sync.AutoBackupSettingsActivity;
import com.telteno.mobile.sync.DialogActivity;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.SyncDialog;
import com.telteno.mobile.sync.backup.BackupController;
import com.telteno.mobile.sync.backup.BackupFixture;
import com.telteno.mobile.sync.backup.BackupScannerService;
import com.telteno.mobile.sync.backup.restore.RestoreTask;
import com.telteno.mobile.sync.state.SyncState;
import com.telteno.mobile.sync.util.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephony;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import standin.Json;
import standin.StandInServer;
import standin.Store;
import standin.host.SmsStoreProvider;

@RunWith(RobolectricTestRunner.class)
@Config(application = SyncApplication.class)
public class MessagesFragmentTest {
    private BackupFixture fixture;
    private ActivityController<FragmentActivity> controller;
    private FragmentActivity activity;
    private MessagesFragment fragment;

    @Before
    public void setUp() throws Exception {
        fixture = new BackupFixture();
        addMessages(BackupFixture.DEVICE_ID, 2);
        addMessages("d2", 3);
        MessagesFragment.cancelDeviceListLoad();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    private void addMessages(String deviceId, int count) {
        final Map<String, Object> source;
        final Store store = StandInServer.store();
        // The source and its messages are built under the store's lock, so server code taking the
        // same lock sees the list whole.
        synchronized (store) {
            source = Store.map(Store.map(store.account(fixture.uid), "sources"), deviceId);
            source.put("id", deviceId);
            for (int i = 0; i < count; i++) {
                // Each message gets its own address and date (+300 at 5000 ms, +301 at 5001 ms and
                // so on), so rows stay distinct.
                Store.list(source, "messages").add(Json.object("address", "+30" + i, "body", "text " + i,
                        "date", 5000L + i, "type", 1L, "read", 1L));
            }
        }
    }

    private void showScreen() throws InterruptedException {
        // setup() takes the activity through create, start and resume before the fragment is
        // added.
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = controller.get();
        fragment = new MessagesFragment();
        // commitNow adds the fragment at once, so its views exist before the wait below.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The progress bar going away marks the end of the device-list load.
        BackupFixture.waitFor(() -> activity.findViewById(R.id.messagesProgressBar).getVisibility() == View.GONE);
    }

    private CloudSource device(String id, String name, int count) {
        final CloudSource device = new CloudSource();
        device.id = id;
        device.name = name;
        device.messageCount = count;
        return device;
    }

    @Test
    public void screenShowsThisDeviceOtherDevicesAndOpensSettingsWhenNotBackedUp() throws Exception {
        AppSettings.setBackupEnabled(MediaType.SMS, false);
        showScreen();

        // The own device shows as its name with its message count, here the two messages seeded
        // for the fixture's device.
        assertEquals("Phone (2)", ((TextView) activity.findViewById(R.id.messagesOwnDevice)
                .findViewById(R.id.messagesDeviceName)).getText().toString());
        final LinearLayout others = (LinearLayout) activity.findViewById(R.id.messagesDevicesLayout);
        // The other-devices list holds a single row, the d2 source with its three messages.
        assertEquals(1, others.getChildCount());
        assertEquals("Tablet (3)", ((TextView) others.getChildAt(0).findViewById(R.id.messagesDeviceName))
                .getText().toString());

        // With SMS backup off, the not-backed-up notice opens the backup settings screen.
        activity.findViewById(R.id.messagesNotBackedupInfo).performClick();
        assertEquals(AutoBackupSettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deleteConfirmedWithOptionRemovesBackupAndTurnsBackupOff() throws Exception {
        AppSettings.setBackupEnabled(MediaType.SMS, true);
        showScreen();
        MessagesFragment.currentDevice = device(BackupFixture.DEVICE_ID, BackupFixture.DEVICE_NAME, 2);

        // Choosing delete shows a confirmation dialog fragment before anything is removed.
        fragment.onOperationSelected(R.string.ACTION_DELETE_TITLE_ANDROID);
        activity.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("restore_confirmation_dlg"));

        fragment.onOperationConfirmed(true, true);
        // The server's message list counts as gone whether it was removed or emptied.
        BackupFixture.waitFor(() -> {
            final List messages = (List) fixture.source(BackupFixture.DEVICE_ID).get("messages");
            return messages == null || messages.isEmpty();
        });
        assertFalse(AppSettings.isBackupEnabled(MediaType.SMS));
    }

    @Test
    public void restoreTakesSmsRoleWritesMessagesAndDoesNotUploadThemAgain() throws Exception {
        AppSettings.setBackupEnabled(MediaType.SMS, true);
        // Another package holds the SMS role, so the restore must ask for it before writing
        // anything.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.sms");
        showScreen();
        MessagesFragment.currentDevice = device("d2", "Tablet", 3);

        fragment.onOperationSelected(R.string.ACTION_DOWNLOAD_TITLE);
        fragment.onOperationConfirmed(false, true);
        activity.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("com.telteno.sync.Dialog.message.restore"));

        final Intent takeRole = nextStarted(ChangeDefaultSmsAppActivity.class);
        assertEquals("actDefault", takeRole.getAction());
        // No message is written while the role request is still open.
        assertEquals(0, countMessages());

        // Granting the role and returning RESULT_OK lets the restore go on and write d2's three
        // messages.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(activity.getPackageName());
        shadowOf(activity).receiveResult(takeRole, Activity.RESULT_OK, null);
        BackupFixture.waitFor(() -> countMessages() == 3 && !BackupController.isRestoreRunning());
        // A backup scan afterwards finds nothing to upload, so restored messages are not backed up
        // a second time.
        assertFalse(BackupFixture.scanFindsMessages());

        // The dialog activity started after the restore is built from its intent; its neutral
        // button opens ChangeDefaultSmsAppActivity again, this time with the action restore.
        Robolectric.buildActivity(DialogActivity.class, nextStarted(DialogActivity.class)).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertEquals("restore", nextStarted(ChangeDefaultSmsAppActivity.class).getAction());
    }

    @Test
    public void restoreProgressAndAnErrorShownBesideItKeepTheirOwnValuesAcrossRecreation() throws Exception {
        showScreen();
        fragment.showOperationFailed(R.string.ERROR_MESSAGE_DOWNLOAD_FAILED_LABEL);
        fragment.showRestoreProgressDialog(1, 4);
        // A plain message dialog shown between two progress updates must not take the second
        // update: the restore dialog still reads 2 of 4.
        SyncDialog.showMessage(activity, "other", "Other");
        fragment.showRestoreProgressDialog(2, 4);
        FragmentManager manager = activity.getSupportFragmentManager();
        manager.executePendingTransactions();
        assertEquals(2, ((ProgressDialog) ((DialogFragment) manager
                .findFragmentByTag("com.telteno.sync.Dialog.message.restore")).getDialog()).getProgress());

        // Recreation rebuilds the dialog fragments; the error dialog must come back as an alert
        // with its own message, not as a progress dialog.
        controller.recreate();
        manager = controller.get().getSupportFragmentManager();
        manager.executePendingTransactions();
        final Dialog error = ((DialogFragment) manager.findFragmentByTag("messages.error")).getDialog();
        assertTrue(error instanceof AlertDialog && !(error instanceof ProgressDialog));
        assertEquals(activity.getString(R.string.ERROR_MESSAGE_DOWNLOAD_FAILED_LABEL),
                shadowOf((AlertDialog) error).getMessage().toString());
    }

    @Test
    public void restoreCancelledAfterItsScreenWentAwayEndsWithItsBroadcast() throws Exception {
        showScreen();
        // The fragment is handed to the restore and then removed before the cancel, so the cancel
        // runs with no screen attached.
        final RestoreTask task = fixture.app.startRestore("d2", fragment);
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        task.cancel();
        BackupFixture.waitFor(() -> !task.isRunning());
        boolean finished = false;
        for (Intent intent : shadowOf(fixture.app).getBroadcastIntents()) {
            // The finished broadcast is still sent though its screen is gone.
            finished |= MessagesFragment.SMS_RESTORE_FINISHED_ACTION.equals(intent.getAction());
        }
        assertTrue(finished);
    }

    private Intent nextStarted(Class<?> activityClass) throws InterruptedException {
        // The one-element array lets the lambda hand the match out.
        final Intent[] found = new Intent[1];
        BackupFixture.waitFor(() -> {
            // Each call takes an intent off Robolectric's queue, so intents for other activities
            // met before the match are dropped.
            final Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && activityClass.getName().equals(next.getComponent().getClassName())) {
                found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private int countMessages() {
        // Counts every row the provider registered for the Telephony SMS URI returns.
        final Cursor cursor = activity.getContentResolver().query(Telephony.Sms.CONTENT_URI, null, null, null, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /**
     * An SMS store whose reads wait until the test lets them go, so a scan can be caught running.
     */
    public static class SlowSmsStoreProvider extends SmsStoreProvider {
        /**
         * Set by the test before the provider is registered; each query waits on it until it is
         * counted down.
         */
        static CountDownLatch release;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            try {
                release.await();
            } catch (InterruptedException e) {
                // An interrupt ends the wait early; the flag is set again and the query goes
                // ahead.
                Thread.currentThread().interrupt();
            }
            return super.query(uri, projection, selection, args, sortOrder);
        }
    }

    @Test
    public void ownDeviceOperationsAreRefusedWhileItsMessagesAreScanned() throws Exception {
        AppSettings.setBackupEnabled(MediaType.SMS, true);
        showScreen();
        SlowSmsStoreProvider.release = new CountDownLatch(1);
        // Registers the slow store under the SMS store's authority, so the scanner's reads block
        // on the latch.
        Robolectric.setupContentProvider(SlowSmsStoreProvider.class, SmsStoreProvider.AUTHORITY);
        Robolectric.buildService(BackupScannerService.class).create().startCommand(0, 1);
        // The scanner is now held inside its read, in the scanning-SMS state.
        BackupFixture.waitFor(() -> SyncState.SCANNING_SMS.equals(BackupScannerService.getInstance().getState()));

        MessagesFragment.currentDevice = device(BackupFixture.DEVICE_ID, BackupFixture.DEVICE_NAME, 2);
        fragment.showOperationSelectionDialog();
        activity.getSupportFragmentManager().executePendingTransactions();
        // While the own device's messages are being scanned, the operation dialog is not shown.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("operation_selection_dlg"));

        // Releasing the latch lets the scan finish and go idle; the same call then shows the
        // dialog.
        SlowSmsStoreProvider.release.countDown();
        BackupFixture.waitFor(() -> SyncState.IDLE.equals(BackupScannerService.getInstance().getState()));
        fragment.showOperationSelectionDialog();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("operation_selection_dlg") != null);
    }
}
