package com.telteno.mobile.sync.messages;

import android.os.Handler;
import android.os.Looper;

import com.telteno.mobile.sync.backup.ServiceStateListener;
import com.telteno.mobile.sync.state.SyncState;

/**
 * Shows this device as updating while its messages are scanned for backup.
 */
final class ScanStateListener implements ServiceStateListener {
    final MessagesFragment fragment;
    private final Handler handler = new Handler(Looper.getMainLooper());

    ScanStateListener(MessagesFragment f) {
        this.fragment = f;
    }

    @Override
    public final void onStateChanged(final SyncState state) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                fragment.onBackupStateChanged(SyncState.SCANNING_SMS.equals(state));
            }
        });
    }
}
