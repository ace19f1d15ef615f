package com.telteno.mobile.sync.backup.restore;

/**
 * Told about the writing of queued messages. Called on the task's own thread.
 */
public interface ItemsRestoreListener {
    void onTaskUpdated();

    void onTaskFinished();

    void onTaskResult(int resultId);
}
