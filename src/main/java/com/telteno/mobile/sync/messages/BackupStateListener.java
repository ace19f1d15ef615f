package com.telteno.mobile.sync.messages;

import android.os.Handler;
import android.os.Looper;

import com.telteno.mobile.sync.backup.ServiceStateListener;
import com.telteno.mobile.sync.state.SyncState;

/**
 * Shows this device as updating while its messages are backed up, and reloads the device list
 * when the backup ends.
 */
class BackupStateListener implements ServiceStateListener {
    final MessagesFragment fragment;
    private final SyncState updatingState;
    private final Handler handler = new Handler(Looper.getMainLooper());

    BackupStateListener(MessagesFragment f) {
        this(f, SyncState.BACKING_UP_SMS);
    }

    BackupStateListener(MessagesFragment f, SyncState updatingState) {
        this.fragment = f;
        this.updatingState = updatingState;
    }

    @Override
    public final void onStateChanged(final SyncState state) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                fragment.onBackupStateChanged(updatingState.equals(state));
            }
        });
    }
}
