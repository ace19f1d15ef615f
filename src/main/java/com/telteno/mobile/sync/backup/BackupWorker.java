package com.telteno.mobile.sync.backup;

import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.util.Pauseable;

/**
 * Pauses the backup while the network may not be used; the backup stops after its current item
 * and starts again on resume.
 */
public class BackupWorker implements Pauseable {
    private static volatile boolean paused;

    public static boolean isBackupPaused() {
        return paused;
    }

    @Override
    public final boolean isPaused() {
        return paused;
    }

    @Override
    public final void pause() {
        paused = true;
    }

    @Override
    public final void resume() {
        paused = false;
        final SyncApplication app = (SyncApplication) SyncApplication.getAppContext();
        if (app != null && app.getBackupController() != null) {
            app.getBackupController().startBackup(app);
        }
    }
}
