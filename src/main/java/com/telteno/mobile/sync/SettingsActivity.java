/*
 * Shows the settings screen: three check boxes store network and tracking choices through
 * AppSettings, and each listed row opens another screen or a web page, or acts on the application.
 * Changing Wi-Fi only or roaming also pauses or resumes the application's services at once,
 * according to the resulting network access. The show-tips row returns RESULT_SHOW_TIPS to the
 * caller and finishes; logout signs out and finishes.
 */
package com.telteno.mobile.sync;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.telteno.mobile.sync.account.MyAccountActivity;
import com.telteno.mobile.sync.util.AppLog;
import com.telteno.mobile.sync.util.AppSettings;

/**
 * Settings: network use (Wi-Fi only, roaming), automatic backup, tracking, the account, help and
 * tips, about, refresh and log out.
 */
public class SettingsActivity extends FragmentActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Result for MainActivity: show the help overlay.
     */
    public static final int RESULT_SHOW_TIPS = 4;

    /**
     * Every id here gets this activity as click listener; the up button has no branch of its own
     * and falls to the final else in onClick, which finishes the screen.
     */
    private static final int[] CLICKABLE = { R.id.settingsUpButton, R.id.settingsBackup, R.id.settingsAccount,
            R.id.settingsHelp, R.id.settingsShowTips, R.id.settingsAboutApp, R.id.settingsRefresh,
            R.id.settingsLogout };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        for (int id : CLICKABLE) {
            findViewById(id).setOnClickListener(this);
        }
        // The check state is set before the listener is attached, so loading stored values does
        // not write them back or pause services.
        bindCheckBox(R.id.networkSettingsWifiCheckbox, AppSettings.isWifiOnly());
        bindCheckBox(R.id.networkSettingsRoamingCheckbox, AppSettings.isRoamingEnabled());
        bindCheckBox(R.id.trackingSettingsEnableCheckbox, AppSettings.isTrackingEnabled());
        ((TextView) findViewById(R.id.settingsAccountText)).setText(AppSettings.getUserName(this));
    }

    private void bindCheckBox(int id, boolean checked) {
        CheckBox box = (CheckBox) findViewById(id);
        box.setChecked(checked);
        box.setOnCheckedChangeListener(this);
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        int id = button.getId();
        // Tracking does not affect transfers, so it returns before the network access check.
        if (id == R.id.trackingSettingsEnableCheckbox) {
            AppSettings.setTrackingEnabled(isChecked);
            return;
        }
        if (id == R.id.networkSettingsWifiCheckbox) {
            AppSettings.setWifiOnly(isChecked);
            // Besides the value, the fact that this choice has been configured is stored.
            AppSettings.setWifiOnlyConfigured();
        } else {
            AppSettings.setRoamingEnabled(isChecked);
            AppSettings.setRoamingConfigured();
        }
        // The network policy changed: transfers follow it at once.
        SyncApplication application = (SyncApplication) getApplication();
        // Only ALLOW resumes paused services; every other access value pauses them if possible.
        if (SyncApplication.getNetworkAccess() == NetworkAccess.ALLOW) {
            application.resumePausedServices();
        } else {
            application.pauseServicesIfPossible();
        }
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        SyncApplication application = (SyncApplication) getApplication();
        if (id == R.id.settingsBackup) {
            startActivity(new Intent(this, AutoBackupSettingsActivity.class));
        } else if (id == R.id.settingsAccount) {
            // A boolean resource chooses between the in-app account screen and the account details
            // web page.
            if (getResources().getBoolean(R.bool.BOOL_ONE_ID_ACCOUNT_PAGE_FEATURE_ON)) {
                startActivity(new Intent(this, MyAccountActivity.class));
            } else {
                openUrl(getString(R.string.URL_CHANGE_ACCOUNT_DETAILS));
            }
        } else if (id == R.id.settingsHelp) {
            openUrl(getString(R.string.URL_HELP));
        } else if (id == R.id.settingsShowTips) {
            setResult(RESULT_SHOW_TIPS);
            finish();
        } else if (id == R.id.settingsAboutApp) {
            startActivity(new Intent(this, AboutActivity.class));
        } else if (id == R.id.settingsRefresh) {
            // The stored settings are refreshed before the sync request is made.
            application.getSettingsStore().refresh();
            SyncApplication.requestSyncIfOnline();
        } else if (id == R.id.settingsLogout) {
            // This screen is finished after logout in both of logout's cases, with or without a
            // main screen.
            application.getSessionManager().logout();
            finish();
        } else {
            finish();
        }
    }

    /**
     * Opens url with any app that handles ACTION_VIEW; when there is none, the error is logged and
     * a message dialog is shown instead of a crash.
     */
    private void openUrl(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            AppLog.warn("SettingsActivity", "No app opens " + url, e);
            SyncDialog.showMessage(this, "SettingsActivity.noBrowser", getString(R.string.ERROR_NO_SUITABLE_PICKER));
        }
    }
}
