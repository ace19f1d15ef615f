package com.telteno.mobile.sync.backup;

import com.telteno.mobile.sync.state.SyncState;

/**
 * Told when a backup service changes state. Called on the service's worker thread.
 */
public interface ServiceStateListener {
    void onStateChanged(SyncState state);
}
