package com.telteno.mobile.sync;

/**
 * Updates the status line while a backup runs; updateQuota posts the next poll as long as it does.
 */
final class BackupStatePoller implements Runnable {

    final StatusCloudView view;

    BackupStatePoller(StatusCloudView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        view.pollingBackupState = false;
        view.updateQuota(((SyncApplication) view.getContext().getApplicationContext()).getFsioClient());
    }
}
