/*
 * Settings screen for automatic backup. Each of four checkboxes is tagged with its MediaType, and
 * a single listener reads that tag back to route the change. Contacts and SMS switches, with their
 * labels, are hidden when those backup features are off. The device-name field and the backup
 * folder path are filled in on creation. The continue button stores a changed device name and
 * reports it through the sync client. It then starts a backup and closes the screen.
 */
package com.telteno.mobile.sync;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.telteno.mobile.backend.fsio.MediaType;
import com.telteno.mobile.sync.backup.media.MediaUploader;
import com.telteno.mobile.sync.util.AppSettings;
import com.telteno.mobile.sync.util.StringUtils;

/**
 * Switches for the automatic backup of photos, videos, contacts and messages, and the name this
 * device has in the cloud.
 */
public class AutoBackupSettingsActivity extends FragmentActivity
        implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auto_backup_settings);

        bindSwitch(R.id.settingsPhotosAutoSyncCheckbox, MediaType.MEDIA_IMAGE, true);
        bindSwitch(R.id.settingsVideosAutoSyncCheckbox, MediaType.MEDIA_VIDEO, true);
        bindSwitch(R.id.settingsContactAutoSyncCheckbox, MediaType.CONTACTS, SyncApplication.isContactsBackupFeatureOn());
        bindSwitch(R.id.settingsSmsAutoSyncCheckbox, MediaType.SMS, SyncApplication.isSmsBackupFeatureOn());
        findViewById(R.id.settingsContactText).setVisibility(
                SyncApplication.isContactsBackupFeatureOn() ? View.VISIBLE : View.GONE);
        findViewById(R.id.settingsSmsText).setVisibility(SyncApplication.isSmsBackupFeatureOn() ? View.VISIBLE : View.GONE);

        ((EditText) findViewById(R.id.autoBackupWizardDeviceNameField)).setText(AppSettings.getDeviceName());
        ((TextView) findViewById(R.id.settingsAutoUploadDestDirText)).setText(
                MediaUploader.getBackupFolder(MediaUploader.getDeviceFolder(), MediaType.MEDIA_IMAGE));
        findViewById(R.id.autoBackupWizardContinueButton).setOnClickListener(this);
    }

    /**
     * The saved state is applied before the listener is attached, so filling in the checkbox does
     * not fire onCheckedChanged or write the setting back.
     */
    private void bindSwitch(int id, MediaType type, boolean available) {
        final CheckBox checkBox = (CheckBox) findViewById(id);
        checkBox.setTag(type);
        checkBox.setChecked(AppSettings.isBackupEnabled(type));
        checkBox.setVisibility(available ? View.VISIBLE : View.GONE);
        checkBox.setOnCheckedChangeListener(this);
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        final MediaType type = (MediaType) button.getTag();
        final SyncApplication app = (SyncApplication) getApplication();
        // Unchecking contacts goes only through disableContactSync and returns before AppSettings
        // is written here. Checking contacts stores the flag first, then configureContactSync sets
        // it up.
        if (MediaType.CONTACTS.equals(type) && !isChecked) {
            app.disableContactSync();
            return;
        }
        AppSettings.setBackupEnabled(type, isChecked);
        if (MediaType.CONTACTS.equals(type)) {
            app.configureContactSync();
        }
    }

    @Override
    public final void onClick(View v) {
        final String name = ((EditText) findViewById(R.id.autoBackupWizardDeviceNameField)).getText().toString().trim();
        final SyncApplication app = (SyncApplication) getApplication();
        // The name is trimmed first. It is sent only when it is non-empty and differs from the
        // stored one, so an unchanged name causes no device update. The backup starts either way.
        if (!StringUtils.isEmpty(name) && !name.equals(AppSettings.getDeviceName())) {
            AppSettings.setDeviceName(name);
            app.getBackupController().getSyncClient().updateDevice(SyncApplication.getAppVersion(), name, null);
        }
        app.startBackup();
        finish();
    }
}
