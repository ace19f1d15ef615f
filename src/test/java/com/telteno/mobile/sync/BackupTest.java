/*
 * Drives the started app on a phone through message backup against StandInServer. Each test signs
 * in, opens the messages screen from the drawer's sources group and taps rows and dialog buttons
 * by their visible text. One test backs up a seeded SMS under a new device name and then deletes
 * that backup; the other seeds a second device's messages on the server and restores them,
 * granting the SMS role midway. Setup starts the app, adds the account and makes another package
 * the default SMS app; teardown finishes every open activity before stopping the app.
 */
package com.telteno.mobile.sync;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.role.RoleManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.provider.Telephony;
import android.view.View;
import android.widget.ExpandableListView;

import com.telteno.mobile.sync.backup.BackupScannerService;
import com.telteno.mobile.sync.backup.BackupService;
import com.telteno.mobile.sync.groupedgrid.GridScreen;
import com.telteno.mobile.sync.messages.ChangeDefaultSmsAppActivity;
import com.telteno.mobile.sync.state.SyncState;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephony;

import java.util.Map;

import standin.Json;
import standin.StandInServer;
import standin.Store;

/**
 * Message backup through the started app on a phone against the stand-in server: renaming
 * the device and restoring another device's messages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DrawerTest.PhoneApplication.class)
public class BackupTest {
    private static final String USER = "cai@example.com";
    private static final String PASSWORD = "secret-3";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StartedApp app;
    private String uid;

    @Before
    public void startApp() throws Exception {
        app = StartedApp.start(folder.newFolder("server"));
        // The third argument is a time thirty days past now in milliseconds (30 × 24 × 3600 ×
        // 1000); the returned uid keys this account's data in the server's store, which the
        // restore test edits directly.
        uid = StandInServer.addAccount(USER, PASSWORD, System.currentTimeMillis() + 30L * 24 * 3600 * 1000, 1L << 30);
        // With another package as the default SMS app, the app does not hold that role at the
        // start, so the restore test can watch it ask for the role.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.sms");
    }

    @After
    public void stopServer() {
        // MainActivity's journal observer is process-wide: ended screens let go of it, so a later
        // test's journal does not reach this messages screen.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.sms");
        // Finishing the top activity and settling, until no activity is current, ends every screen
        // this test opened before the app is stopped.
        while (app.host.current() != null) {
            app.host.current().finish();
            app.host.settle();
        }
        StartedApp.stop();
    }

    /**
     * Signs in, expands the sources group and walks its children by id until it reaches the
     * messages entry, then clicks that entry's flat list position; settle lets the messages screen
     * load before it is used.
     */
    private MainActivity openMessages() {
        MainActivity home = app.signInToHome(USER, PASSWORD);
        int group = home.sidebarAdapter.getGroupPosition(R.string.SIDEBAR_SOURCES_TITLE);
        home.drawerList.expandGroup(group);
        int child = 0;
        while (home.sidebarAdapter.getChildId(group, child) != R.string.SIDEBAR_MESSAGES_TITLE) {
            child++;
        }
        home.drawerList.performItemClick(new View(home), home.drawerList.getFlatListPosition(
                ExpandableListView.getPackedPositionForChild(group, child)), 0);
        app.host.settle();
        return home;
    }

    /** Taps the text in the dialog shown last, else on the screen. */
    private void tap(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The last dialog is searched only while it is still showing, because the dialog shown
        // last may already have been dismissed and its views would then match stale text.
        View view = dialog != null && dialog.isShowing() ? GridScreen.findText(dialog.getWindow().getDecorView(), text)
                : null;
        if (view == null) {
            view = GridScreen.findText(app.host.current().getWindow().getDecorView(), text);
        }
        // findText can return a label inside a row, so the walk climbs parents until it reaches a
        // view that takes clicks; that view gets the tap.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        app.click(view);
    }

    @Test
    public void renamedDeviceKeepsItsOwnMessageBackup() {
        // One SMS in the phone's provider gives the count that the backup's entry later shows, "My
        // phone (1)".
        ContentValues sms = new ContentValues();
        sms.put(Telephony.Sms.ADDRESS, "+200");
        sms.put(Telephony.Sms.BODY, "hello");
        sms.put(Telephony.Sms.DATE, 1000L);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Telephony.Sms.CONTENT_URI, sms);
        MainActivity home = openMessages();

        app.click(R.id.messagesNotBackedupInfo);
        app.host.waitForActivity(AutoBackupSettingsActivity.class);
        // Ticking the SMS checkbox and typing a name before continue turns on message backup under
        // the name "My phone", which becomes the entry's title.
        app.click(R.id.settingsSmsAutoSyncCheckbox);
        app.enterText(R.id.autoBackupWizardDeviceNameField, "My phone");
        app.click(R.id.autoBackupWizardContinueButton);

        // The wait needs the entry with one message and both services out of their SMS states, so
        // the delete is not tapped while the backup or its scan is still running.
        app.host.waitFor("the backup's end", () -> app.host.visibleTexts().contains("My phone (1)")
                && BackupService.getInstance().getState() != SyncState.BACKING_UP_SMS
                && BackupScannerService.getInstance().getState() != SyncState.SCANNING_SMS);
        // Deleting this device's message backup must bring the screen to the text offering to
        // disable the messages backup.
        tap("My phone (1)");
        tap(home.getString(R.string.ACTION_DELETE_TITLE_ANDROID));
        app.host.waitForText(home.getString(R.string.AUTO_BACKUP_DISABLE_MESSAGES_BACKUP_LABEL));
    }

    @Test
    public void restoreEndsWithNoProgressDialogLeft() {
        Store store = StandInServer.store();
        // The device and its messages are added while holding the store's monitor, as the seeding
        // code in the other tests does, so no other holder of that lock sees a partly built
        // device.
        synchronized (store) {
            Map<String, Object> tablet = store.addDevice(uid, "Tablet");
            Map<String, Object> source = Store.map(Store.map(store.account(uid), "sources"), (String) tablet.get("id"));
            // Three messages with addresses "+300" to "+302" and dates 5000 to 5002 give the entry
            // "Tablet (3)" that the test waits for.
            for (int i = 0; i < 3; i++) {
                Store.list(source, "messages").add(Json.object("address", "+30" + i, "body", "text " + i,
                        "date", 5000L + i, "type", 1L, "read", 1L));
            }
        }
        MainActivity home = openMessages();
        app.host.waitForText("Tablet (3)");
        tap("Tablet (3)");
        tap(home.getString(R.string.ACTION_DOWNLOAD_TITLE));
        // The positive button confirms the restore dialog that follows the download action.
        app.host.clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        // The phone asks the user to make the app the messaging app; the user agrees.
        app.host.waitForActivity(ChangeDefaultSmsAppActivity.class);
        Activity roleRequest = app.host.current();
        // The default SMS package is switched to the app before the result arrives, so when the
        // request activity gets RESULT_OK the app sees itself as the SMS app, as if the user had
        // agreed.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(home.getPackageName());
        shadowOf(roleRequest).receiveResult(roleRequest.getSystemService(RoleManager.class)
                .createRequestRoleIntent(RoleManager.ROLE_SMS), Activity.RESULT_OK, null);

        app.host.waitForText(home.getString(R.string.AUTO_BACKUP_MESSAGES_RESTORED_LABEL));
        // Every dialog shown during the test is checked: once the restored label appears, none may
        // still be a showing ProgressDialog.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing() && dialog instanceof ProgressDialog);
        }
    }
}
