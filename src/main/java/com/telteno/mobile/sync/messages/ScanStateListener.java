package com.telteno.mobile.sync.messages;

import com.telteno.mobile.sync.state.SyncState;

/**
 * Shows this device as updating while its messages are scanned for backup.
 */
final class ScanStateListener extends BackupStateListener {

    ScanStateListener(MessagesFragment f) {
        super(f, SyncState.SCANNING_SMS);
    }
}
