package com.telteno.mobile.sync.messages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telteno.mobile.sync.R;

/**
 * A connection error ends any restore and tells the user the service is unavailable.
 */
final class ErrorReceiver extends BroadcastReceiver {
    final MessagesFragment fragment;

    ErrorReceiver(MessagesFragment f) {
        this.fragment = f;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        fragment.setProgressVisible(false);
        fragment.showNotification(R.string.HOST_SERVICE_UNAVAILABLE);
        fragment.cancelRestore();
    }
}
