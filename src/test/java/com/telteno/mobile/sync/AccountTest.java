/*
 * Drives the account screens end to end through StartedApp, which runs the application against
 * StandInServer with the server data in a folder made for each test. Before every test, an account
 * is created with a 4 GB quota and a subscription ending five days after the class loads, it is
 * given one 1 MiB file, and the app signs into its home screen. Tests then click through the
 * activities and wait on app.host for texts, activities or conditions. The static purchase
 * completion flag is reset after each test, and SameVersionApplication changes the app's start for
 * the one test that needs no device update.
 */
package com.telteno.mobile.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;

import com.telteno.billing.v3.IabHelper;
import com.telteno.mobile.backend.fsio.CloudItem;
import com.telteno.mobile.sync.account.MyAccountActivity;
import com.telteno.mobile.sync.iap.IapActivity;
import com.telteno.mobile.sync.util.AppLog;
import com.telteno.mobile.sync.util.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import standin.StandInServer;

/**
 * The account flows through the started app against the stand-in server: the status line and its
 * quota popup, purchase, settings, about with diagnostics, my account, the subscription nag and the
 * first run.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private static final String USER = "bea@example.com";
    private static final String PASSWORD = "secret-2";
    private static final long GB = 1024L * 1024 * 1024;
    private static final long DAY = 24L * 3600 * 1000;
    /**
     * Fixed when the class loads, so every test has about five days left, inside the 7-day nag
     * gate.
     */
    private static final long ENDS_AT = System.currentTimeMillis() + 5 * DAY;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StartedApp app;
    private MainActivity home;
    private String uid;

    @Before
    public void signIn() throws Exception {
        // A new app and a new server for each test, with the server's data kept in this test's
        // folder.
        app = StartedApp.start(folder.newFolder("server"));
        uid = StandInServer.addAccount(USER, PASSWORD, ENDS_AT, 4 * GB);
        // A single 1 MiB file uses about 0.02% of 4 GB (1/4096), so the status line shows 0%.
        StandInServer.addFile(uid, "/me/files/devices/Laptop/big.bin", new byte[1024 * 1024]);
        home = app.signInToHome(USER, PASSWORD);
    }

    @After
    public void stopServer() {
        // The purchase completion flag is static, so it is reset here for the next test.
        IabHelper.setPurchasesComplete(false);
        StartedApp.stop();
    }

    private static String text(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /**
     * Started from whichever activity is on top, then settled so that the new activity is current.
     */
    private void open(Class<?> activity) {
        app.host.current().startActivity(new Intent(app.host.current(), activity));
        app.host.settle();
    }

    @Test
    public void statusLineShowsTheQuotaAndItsPopupLeadsToThePurchase() {
        // The quota comes from the server after sign-in, so the test waits for it before reading
        // the status line.
        app.host.waitFor("the quota", () -> AppSettings.getQuotaStatus().total == 4 * GB);
        app.host.waitForText(text(R.string.ACTION_DISK_SPACE_TITLE, "0%"));

        app.click(home.findViewById(R.id.status_clickable_layout));
        // Clicking the status line opens the quota popup, which shows the label for space used in
        // trash.
        assertTrue(app.host.visibleTexts().contains(text(R.string.QUOTA_IN_TRASH_LABEL)));
        android.support.v4.app.Fragment popup = home.getSupportFragmentManager().findFragmentByTag("SyncStatusDialog");
        app.click(popup.getView().findViewById(R.id.get_more_space_button));

        app.host.waitForActivity(IapActivity.class);
        app.host.current().finish();
        app.host.settle();

        // A purchase is pending: the popup tells so instead, and the status line tells when the
        // account shows the new quota.
        AppSettings.setPurchasePending(true);
        app.click(home.findViewById(R.id.status_clickable_layout));
        popup = home.getSupportFragmentManager().findFragmentByTag("SyncStatusDialog");
        app.click(popup.getView().findViewById(R.id.get_more_space_button));
        app.host.waitForText(text(R.string.PURCHASE_PROCESSING_DESCRIPTION));
        // While a purchase is pending, the popup's button shows the processing message and no
        // purchase screen opens.
        assertTrue(app.host.current() instanceof MainActivity);

        // The quota is raised to 8 GB on the server side only, under the store's lock.
        synchronized (StandInServer.store()) {
            StandInServer.store().account(uid).put("quota", 8 * GB);
        }
        // A refresh reads the new quota, shows the quota-changed message and ends the pending
        // purchase.
        home.refreshStatusCloud();
        app.host.waitForText(text(R.string.SUBSCRIPTION_QUOTA_CHANGED_ANDROID));
        assertFalse(AppSettings.isPurchaseInProgress());
    }

    @Test
    public void aPurchaseEndsWithItsFailureMessage() {
        open(IapActivity.class);
        // The product list has to load before its row can be clicked.
        app.host.waitForText("storage_100gb_year");
        app.click(app.host.current().findViewById(R.id.iapProductLayout));
        // With purchases not completing, the store step fails and the flow no longer counts as in
        // progress.
        app.host.waitForText(text(R.string.IAP_PURCHASE_FAILED));
        assertFalse(AppSettings.isPurchaseInProgress());
        // The neutral button closes the failure dialog and leaves the purchase screen.
        app.host.clickDialogButton(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(app.host.current() instanceof MainActivity);

        // The store takes the payment, but the purchase server refuses the receipt.
        IabHelper.setPurchasesComplete(true);
        open(IapActivity.class);
        app.host.waitForText("storage_100gb_year");
        app.click(app.host.current().findViewById(R.id.iapProductLayout));
        app.host.waitForText(text(R.string.IAP_VERIFICATION_FAILED));
        assertFalse(AppSettings.isPurchaseInProgress());
    }

    @Test
    public void settingsSetTheNetworkPolicyAndLogOut() {
        // The first-run help overlay is dismissed first.
        app.click(R.id.helpOverlayDoneButton);
        // Started for a result, because the show-tips choice below returns to this activity.
        home.startActivityForResult(new Intent(home, SettingsActivity.class), 1);
        app.host.settle();
        CheckBox wifiOnly = (CheckBox) app.host.current().findViewById(R.id.networkSettingsWifiCheckbox);
        // Each checkbox writes its setting as soon as it changes.
        wifiOnly.setChecked(!wifiOnly.isChecked());
        assertEquals(wifiOnly.isChecked(), AppSettings.isWifiOnly());
        CheckBox tracking = (CheckBox) app.host.current().findViewById(R.id.trackingSettingsEnableCheckbox);
        tracking.setChecked(false);
        assertFalse(AppSettings.isTrackingEnabled());

        app.click(R.id.settingsBackup);
        app.host.waitForActivity(AutoBackupSettingsActivity.class);
        app.host.current().finish();
        app.host.settle();

        app.click(R.id.settingsAccount);
        app.host.waitForActivity(MyAccountActivity.class);
        // The account screen shows the signed-in user.
        assertTrue(app.host.visibleTexts().contains(USER));
        app.click(R.id.myAccountUpButton);

        // Show tips closes the settings on the main screen's help overlay.
        app.click(R.id.settingsShowTips);
        assertTrue(app.host.current() instanceof MainActivity);
        assertEquals(View.VISIBLE, home.findViewById(R.id.helpOverlayMain).getVisibility());

        home.startActivityForResult(new Intent(home, SettingsActivity.class), 1);
        app.host.settle();
        // Logging out opens the login screen and clears the signed-in state.
        app.click(R.id.settingsLogout);
        app.host.waitForActivity(OperatorLoginActivity.class);
        assertFalse(AppSettings.isLoggedIn());
    }

    @Test
    public void aboutShowsTheIdsAndRecordsDiagnostics() {
        open(AboutActivity.class);
        // The about screen shows the signed-in user.
        assertTrue(app.host.visibleTexts().contains(USER));
        app.click(R.id.view_licenses);
        app.host.waitForActivity(LicenseViewActivity.class);
        app.click(R.id.licenseUpButton);
        assertTrue(app.host.current() instanceof AboutActivity);

        // First press: the consent prompt for recording diagnostics; the positive button starts
        // logging.
        app.click(R.id.about_log_button);
        app.host.waitForText(text(R.string.RECORD_DIAGNOSTICS_LABEL_ANDROID));
        app.host.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppLog.isLoggingEnabled());
        // A line is written so that the stopped recording leaves log files behind.
        AppLog.info("AccountTest", "something to record");

        // Second press: the stop prompt; the negative button ends logging and keeps the files.
        app.click(R.id.about_log_button);
        app.host.waitForText(text(R.string.RECORD_DIAGNOSTICS_STOPPED_LABEL_ANDROID));
        app.host.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(AppLog.isLoggingEnabled());
        assertFalse(AppLog.getLogFiles().isEmpty());

        // Starting again offers to delete the old logs first, then asks for consent.
        app.click(R.id.about_log_button);
        // The delete prompt shows the current log size. Accepting it removes the files, and then
        // the consent prompt follows.
        app.host.waitForText(text(R.string.DELETE_LOGS_LABEL_ANDROID, AppLog.getLogSize()));
        app.host.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppLog.getLogFiles().isEmpty());
        app.host.waitForText(text(R.string.RECORD_DIAGNOSTICS_LABEL_ANDROID));
    }

    @Test
    public void anEndingSubscriptionNotifiesAndNags() {
        // The account ends in five days: the service's answers tell the app so.
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification comes from the service's answers after sign-in, so the test waits for
        // it.
        app.host.waitFor("the notification", () -> !shadowOf(manager).getAllNotifications().isEmpty());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // Opening the notification's saved intent shows the nag with five days left.
        app.host.current().startActivity(shadowOf(notification.contentIntent).getSavedIntent());
        app.host.settle();

        app.host.waitForText(text(R.string.SUBSCRIPTION_EXPIRE_NOTIFICATION, 5));
        // The negative button closes the nag and goes back to the home screen.
        app.host.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(app.host.current() instanceof MainActivity);

        // Nagged once for this gate.
        manager.cancelAll();
        // Another item with the same expiry, still inside the 7-day gate, must add no
        // notification.
        long now = System.currentTimeMillis();
        ((SyncApplication) context).onItemTimestamp(new CloudItem(now, new Date(ENDS_AT)));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    /** The app started again in the version it ran before, so it sends no device update. */
    public static class SameVersionApplication extends SyncApplication {
        @Override
        public void onCreate() {
            try {
                // The installed version is stored before super.onCreate(), so the app starts with
                // no version change. A missing package fails the test.
                getSharedPreferences(AppSettings.PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString("app.version",
                        getPackageManager().getPackageInfo(getPackageName(), 0).versionName).commit();
            } catch (PackageManager.NameNotFoundException e) {
                throw new AssertionError(e);
            }
            super.onCreate();
        }
    }

    @Test
    @Config(application = SameVersionApplication.class)
    public void aBackupUploadWithinAGateNags() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Five days are left, within the 7-day gate, and no answer has told the app so yet.
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        File photo = folder.newFile("IMG_2.jpg");
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, photo.getPath());
        // Inserting an image row is how the test starts a backup upload, and that upload's answer
        // brings the expiry to the app.
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        // Passes once the upload's answer has raised the nag notification.
        app.host.waitFor("the nag", () -> !shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void firstRunShowsTheHelpOverlayOnce() {
        View overlay = home.findViewById(R.id.helpOverlayMain);
        // On first run the help overlay is shown, and Done hides it.
        assertEquals(View.VISIBLE, overlay.getVisibility());
        app.click(R.id.helpOverlayDoneButton);
        assertEquals(View.GONE, overlay.getVisibility());

        // After a relaunch the overlay stays hidden, and a new user does not see the cast intro.
        relaunch();
        app.host.waitForActivity(MainActivity.class);
        assertEquals(View.GONE, app.host.current().findViewById(R.id.helpOverlayMain).getVisibility());
        assertFalse(app.host.visibleTexts().contains(text(R.string.CHROMECAST_INTRO_TEXT)));

        // A user from before the cast feature sees its intro once.
        RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.PREFERENCES_NAME, Context.MODE_PRIVATE)
                .edit().putInt("ui.intro_version", 1).commit();
        relaunch();
        // An intro version of 1 makes the app show the cast intro on its next start.
        app.host.waitForText(text(R.string.CHROMECAST_INTRO_TEXT));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        // Once dismissed, the intro does not come back on the next start.
        relaunch();
        app.host.waitForActivity(MainActivity.class);
        assertFalse(app.host.visibleTexts().contains(text(R.string.CHROMECAST_INTRO_TEXT)));
    }

    /**
     * Finishes activities until none is current, then starts again from StartupActivity as a fresh
     * launch.
     */
    private void relaunch() {
        while (app.host.current() != null) {
            app.host.current().finish();
            app.host.settle();
        }
        app.host.launch(StartupActivity.class);
    }
}
