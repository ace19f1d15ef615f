package com.telteno.mobile.sync.backup.contact;

/**
 * Told when a contacts backup ends. Called on the task's own thread.
 */
public interface BackupCallback {
    void onBackupCompleted(int count);

    void onBackupFailed();
}
