/*
 * Keeps a MediaPlayerHandler for the lifetime of the service and hands the service to clients
 * through a PlaybackBinder. Clients set the player activity and call showNotification, which posts
 * an ongoing low-importance notification that leads back to that activity. cancelNotification or
 * onDestroy removes it.
 */
package com.telteno.mobile.sync.fullscreen;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.MediaType;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.util.MediaPlayerHandler;

/**
 * Owns the media player, so playback goes on while the player screen is in the background, and
 * shows an ongoing notification meanwhile.
 */
public class MediaPlayerService extends Service {
    static final int NOTIFICATION_ID = 4711;
    private static final String CHANNEL_ID = "playback";

    /**
     * Created with the service, so every bind returns the same binder object.
     */
    private final PlaybackBinder binder = new PlaybackBinder(this);
    private MediaPlayerHandler mediaPlayerHandler;
    private Activity activity;
    private ContentMedia currentMedia;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created in onCreate because the service's Context is only attached by then, not during
        // field initialization.
        mediaPlayerHandler = new MediaPlayerHandler(this);
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // The notification goes away before the player is destroyed, so it never outlives
        // playback.
        cancelNotification();
        mediaPlayerHandler.destroy();
        super.onDestroy();
    }

    public final MediaPlayerHandler getMediaPlayerHandler() {
        return mediaPlayerHandler;
    }

    /** The player screen the notification leads back to, or null. */
    public final void setActivity(final Activity playerActivity) {
        activity = playerActivity;
    }

    public final void setCurrentMedia(final ContentMedia media) {
        currentMedia = media;
    }

    /** Shows the ongoing playback notification with the title of what plays. */
    public final void showNotification(final String title, final MediaType type) {
        final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26 on. Creating a channel whose id already exists makes no
        // second one, so this is safe to run on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low importance shows the notification without sound.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.PLAYBACK_NOTIFICATION_CHANNEL), NotificationManager.IMPORTANCE_LOW));
        }
        // Ongoing, so the user cannot swipe it away; it stays until cancelNotification runs.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.fullscreen_notification_icon)
                .setContentTitle(title)
                .setContentText(getString(MediaType.MEDIA_VIDEO == type
                        ? R.string.PLAYBACK_NOTIFICATION_VIDEO : R.string.PLAYBACK_NOTIFICATION_AUDIO))
                .setOngoing(true);
        // Without an activity the notification has no tap action.
        if (activity != null) {
            // Reuses the intent that started the player screen, so a tap reopens it with the same
            // media extra. Request code 0 with FLAG_UPDATE_CURRENT replaces the extras of the
            // previous PendingIntent.
            builder.setContentIntent(PendingIntent.getActivity(this, 0, activity.getIntent(),
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        // The fixed id replaces an earlier playback notification instead of adding another.
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    public final void cancelNotification() {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }
}
