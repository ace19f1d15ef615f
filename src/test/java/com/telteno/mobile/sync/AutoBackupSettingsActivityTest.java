/*
 * Checks that the auto-backup settings screen shows the saved image and video backup switches when
 * it opens, writes each checkbox click straight back to AppSettings, and saves the typed device
 * name and closes itself when continue is pressed. Settings are seeded before the activity is
 * built, since the checkboxes are read right after setup.
 */
package com.telteno.mobile.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;

import com.telteno.mobile.backend.fsio.MediaType;
import com.telteno.mobile.sync.util.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = SyncApplication.class)
public class AutoBackupSettingsActivityTest {

    @Test
    public void switchesAndDeviceNameAreSaved() {
        // Opposite starting values for images and videos let one click on each prove both
        // directions: off turns on and on turns off.
        AppSettings.setBackupEnabled(MediaType.MEDIA_IMAGE, false);
        AppSettings.setBackupEnabled(MediaType.MEDIA_VIDEO, true);
        AppSettings.setDeviceName("Phone");
        final AutoBackupSettingsActivity activity = Robolectric.buildActivity(AutoBackupSettingsActivity.class).setup().get();

        final CheckBox photos = (CheckBox) activity.findViewById(R.id.settingsPhotosAutoSyncCheckbox);
        final CheckBox videos = (CheckBox) activity.findViewById(R.id.settingsVideosAutoSyncCheckbox);
        assertFalse(photos.isChecked());
        assertTrue(videos.isChecked());
        photos.performClick();
        videos.performClick();
        assertTrue(AppSettings.isBackupEnabled(MediaType.MEDIA_IMAGE));
        assertFalse(AppSettings.isBackupEnabled(MediaType.MEDIA_VIDEO));

        ((EditText) activity.findViewById(R.id.autoBackupWizardDeviceNameField)).setText("My phone");
        // After continue, the name must be stored and isFinishing must be true, so saving and
        // closing happen on the same tap.
        activity.findViewById(R.id.autoBackupWizardContinueButton).performClick();
        assertEquals("My phone", AppSettings.getDeviceName());
        assertTrue(activity.isFinishing());
    }
}
