/*
 * Checks that a write refused by a read-only server turns off the app's write access, posts a
 * notification, starts a dialog activity and begins periodic checks. Once the server takes writes
 * again, a check restores access and the checks end. The scheduler is read from the application's
 * private field by reflection, and main-looper time is moved on to fire its checks.
 */
package com.telteno.mobile.sync.maintenance;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.telteno.mobile.backend.fsio.request.FolderRequest;
import com.telteno.mobile.backend.fsio.request.RemotePath;
import com.telteno.mobile.backend.request.TransferListener;
import com.telteno.mobile.sync.backup.BackupFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;

import standin.StandInServer;

/**
 * A server that refuses writes puts the app in read-only mode; the app polls until writes are
 * allowed again.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadOnlyModeTest {

    @After
    public void tearDown() {
        // Write access is static state, so it and the server's flag are reset even when the test
        // fails midway, keeping later tests writable.
        StandInServer.store().setReadOnly(false);
        if (!WriteAccessState.isWriteAccess()) {
            WriteAccessState.setWriteAccess(true);
        }
    }

    @Test
    public void refusedWriteStartsPollingUntilWritesAreBack() throws Exception {
        BackupFixture fixture = new BackupFixture();
        NotificationManager notifications = (NotificationManager) fixture.app.getSystemService(Context.NOTIFICATION_SERVICE);
        StandInServer.store().setReadOnly(true);

        // Any write will do; creating a folder is refused by the read-only store, and the empty
        // listener ignores the outcome.
        fixture.app.getFsioClient().send(new FolderRequest(new RemotePath("/me/files/devices/Phone/new")), new TransferListener() {
        });
        BackupFixture.waitFor(() -> !WriteAccessState.isWriteAccess());
        assertNotNull(shadowOf(notifications).getNotification(830394));
        Intent dialog = shadowOf(fixture.app).getNextStartedActivity();
        // The dialog activity is started through the application rather than an activity, which
        // needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((dialog.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        Field field = fixture.app.getClass().getDeclaredField("syncCheckScheduler");
        field.setAccessible(true);
        final SyncCheckScheduler scheduler = (SyncCheckScheduler) field.get(fixture.app);
        assertTrue(scheduler.isCheckPending());

        // The first check finds the server still read-only and schedules the next one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        // After ten minutes of looper time the scheduler has sent a check, whose request is still
        // out.
        assertNotNull(scheduler.pendingRequest);
        // The check has ended once its request is cleared, and another is pending because the
        // server still refuses writes.
        BackupFixture.waitFor(() -> scheduler.pendingRequest == null && scheduler.isCheckPending());
        assertFalse(WriteAccessState.isWriteAccess());

        StandInServer.store().setReadOnly(false);
        // Fifteen more minutes run the next check, which now finds writes allowed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        BackupFixture.waitFor(WriteAccessState::isWriteAccess);
        assertNull(shadowOf(notifications).getNotification(830394));
        assertFalse(scheduler.isCheckPending());
    }
}
