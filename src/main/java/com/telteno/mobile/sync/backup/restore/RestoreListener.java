package com.telteno.mobile.sync.backup.restore;

/**
 * Told about a restore of backed-up messages. Called on the main thread.
 */
public interface RestoreListener {
    void onRestoreProgress(int index, int total);

    void onMessagesRestored(int restoredCount);

    void onRestoreFailed();

    void onRestoreCancelled();
}
