package com.telteno.mobile.sync.state;

/**
 * State of a long-running job. Its ordinal travels in intents.
 */
public enum SyncState {
    IDLE,
    COMPLETED,
    FAILED,
    DOWNLOADING_FILES,
    UPLOADING_FILES,
    SCANNING_SMS,
    BACKING_UP_SMS,
    BACKING_UP_MEDIA,
    BACKING_UP_CONTACTS
}
