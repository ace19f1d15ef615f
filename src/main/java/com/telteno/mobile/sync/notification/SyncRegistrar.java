/*
 * Creates the transfers and account notification channels, with low and default importance; their
 * ids are public so notifications can post to them.
 */
package com.telteno.mobile.sync.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.telteno.mobile.sync.R;

/**
 * Registers the notification channels the app posts to.
 */
public final class SyncRegistrar {
    public static final String CHANNEL_TRANSFERS = "transfers";
    public static final String CHANNEL_ACCOUNT = "account";

    private SyncRegistrar() {
    }

    public static void register(Context context) {
        // Channels exist only from Android O, so nothing is created on earlier versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists updates its name rather than adding a second
        // one, so register() can run on each start.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_TRANSFERS,
                context.getString(R.string.NOTIFICATION_CHANNEL_TRANSFERS), NotificationManager.IMPORTANCE_LOW));
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ACCOUNT,
                context.getString(R.string.NOTIFICATION_CHANNEL_ACCOUNT), NotificationManager.IMPORTANCE_DEFAULT));
    }
}
