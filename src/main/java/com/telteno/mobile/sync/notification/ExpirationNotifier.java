/*
 * Posts the account notification that a subscription is ending or has ended. show() builds an
 * intent to MainActivity with a subscription flag and both dates as epoch milliseconds, wraps it
 * in an immutable pending intent and posts it on the account channel that SyncRegistrar creates.
 */
package com.telteno.mobile.sync.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.telteno.mobile.sync.MainActivity;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.dialogs.SubscriptionNagDialogFragment;

import java.util.Date;

/**
 * Tells that the subscription ends soon or has ended; tapping opens the main screen, which shows
 * the subscription nag for the given dates.
 */
public final class ExpirationNotifier {
    /**
     * Serves as both the notification id and the pending intent's request code, so a new call
     * replaces the shown notification and, with FLAG_UPDATE_CURRENT, the earlier intent's extras.
     */
    private static final int NOTIFICATION_ID = 4712;

    private ExpirationNotifier() {
    }

    /**
     * lastSeen is the server time the expiry was read at.
     */
    public static void show(Context context, Date lastSeen, Date expiry) {
        Intent open = new Intent(context, MainActivity.class);
        open.putExtra("com.telteno.MainActivity.extra.subscription", true);
        open.putExtra(SubscriptionNagDialogFragment.SERVER_DATE_EXTRA, lastSeen.getTime());
        open.putExtra(SubscriptionNagDialogFragment.EXPIRATION_DATE_EXTRA, expiry.getTime());
        // NEW_TASK lets a non-activity context start the activity; CLEAR_TOP removes activities
        // above an existing MainActivity.
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pending = PendingIntent.getActivity(context, NOTIFICATION_ID, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // An expiry later than lastSeen reads as ending soon; an equal or earlier expiry reads as
        // expired.
        String text = context.getString(expiry.after(lastSeen)
                ? R.string.SUBSCRIPTION_ENDING : R.string.SUBSCRIPTION_EXPIRED_NOTIFICATION);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, SyncRegistrar.CHANNEL_ACCOUNT)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.PRODUCT_NAME))
                .setContentText(text)
                .setContentIntent(pending)
                .setAutoCancel(true)
                .build());
    }
}
