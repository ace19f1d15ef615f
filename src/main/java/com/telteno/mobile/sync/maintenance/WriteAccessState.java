/*
 * Keeps a process-wide write access flag, true at start, that other code reads through
 * isWriteAccess; SyncCheckScheduler, for one, keeps rescheduling checks only while it is false.
 * setWriteAccess acts only on a real change: it broadcasts writeAccessAction to this app's own
 * package, then either broadcasts the restored action and cancels the maintenance notification, or
 * posts that notification, opens the read-only dialog and broadcasts the read-only action. Whether
 * or not the value changed, the call ends by setting the application's read-only state to the
 * opposite of the given value.
 */
package com.telteno.mobile.sync.maintenance;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.telteno.mobile.sync.DialogActivity;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.util.AppLog;

import junit.framework.Assert;

/**
 * This class keeps track of writing access state.
 * There is notification issued when changing write access state.
 */
public abstract class WriteAccessState
{

    private static final String tag = WriteAccessState.class.getSimpleName();
    /**
     * Name of write access notification action. Register to this action to get write access change notification.
     */
    public static final String writeAccessAction = tag + ".WRITE_ACCESS";

    /**
     * The same id is used to create the channel and to build the notification, so both must keep
     * it.
     */
    private static final String channelId = "read_only";

    /**
     * Starting at true means a first setWriteAccess(true) counts as no change and shows nothing.
     */
    private static boolean writeAccess = true;
    
    public static boolean isWriteAccess()
    {
        return writeAccess;
    }

    public static void setWriteAccess( final boolean enabled )
    {
        if (enabled != writeAccess)
        {
            writeAccess = enabled;
            AppLog.debug(tag, "Write access to " + enabled);
			final Context context = SyncApplication.getAppContext();
            final Intent intent = new Intent( writeAccessAction );
			// Limits the broadcast to receivers inside this app.
			intent.setPackage(context.getPackageName());
			context.sendBroadcast(intent);
            if (writeAccess) {
                // Tell that write access is back.
                context.sendBroadcast(new Intent(SyncApplication.WRITE_ACCESS_RESTORED_ACTION));

                // Remove maintenance notifications.
                AppLog.debug(tag, "hide maintenance notif");
                Assert.assertNotNull(context);
                final NotificationManager mNotifyMgr = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
                // Must match the id passed to notify below, or the notification stays.
                mNotifyMgr.cancel(830394);
            } else {
                // Show service maintenance notifications.
                AppLog.debug(tag, "show maintenance notif");
                Assert.assertNotNull(context);

                final NotificationManager mNotifyMgr = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
                // Channels exist only from Android 8; creating one again with the same id does not
                // add a second.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mNotifyMgr.createNotificationChannel(new NotificationChannel(channelId,
                        context.getString(R.string.ALERT_READ_ONLY_TITLE_ANDROID), NotificationManager.IMPORTANCE_DEFAULT));
                }

                final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(context.getString(R.string.ALERT_READ_ONLY_TITLE_ANDROID))
                    .setContentText(context.getString(R.string.ALERT_READ_ONLY_NOTIFICATION_MESSAGE))
                    .setContentIntent(PendingIntent.getActivity(context, 0, createDialogIntent(context), PendingIntent.FLAG_IMMUTABLE));

                mNotifyMgr.notify(830394, mBuilder.build());

                // Show dialog about service breakdown.
                AppLog.debug(tag, "show maintenance dialog");
                Assert.assertNotNull(context);
                // The application context is not an activity, so starting one from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                context.startActivity(createDialogIntent(context).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                context.sendBroadcast(new Intent(SyncApplication.READ_ONLY_ACTION));
            }
        }
        else
        {
            AppLog.debug(tag, "Write access to " + enabled + " - not changed.");
        }
        ((SyncApplication)SyncApplication.getAppContext()).setReadOnly(!enabled);
    }

    /**
     * Builds the same dialog intent for the notification tap and for the direct start.
     */
    private static Intent createDialogIntent(final Context context) {
        return DialogActivity.createIntent(context,
                context.getString(R.string.ALERT_READ_ONLY_TITLE_ANDROID),
                context.getString(R.string.ALERT_READ_ONLY_MESSAGE), null,
                null, 0);
    }
}
