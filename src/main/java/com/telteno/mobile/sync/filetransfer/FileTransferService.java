/*
 * Queues upload and download intents and runs them one at a time on a single-thread executor. The
 * queue, the paused flag and the executor are static, so every start of the service and
 * FileTransferWorker's pause and resume share them. Each resumeQueue call schedules one drain. A
 * drain stops when the queue is empty or paused is set, and only between items, so the transfer in
 * progress finishes first. Downloads can post a notification whose tap opens MainActivity with the
 * state and message as extras.
 */
package com.telteno.mobile.sync.filetransfer;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.request.FileUploadRequest;
import com.telteno.mobile.sync.MainActivity;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.notification.SyncRegistrar;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.state.SyncState;
import com.telteno.mobile.sync.util.AppLog;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Uploads local files and downloads cloud files one at a time on a worker thread. Downloads can
 * show a notification that opens the main screen with the outcome.
 */
public class FileTransferService extends Service {
    private static final String TAG = "FileTransferService";
    public static final String ACTION_UPLOAD_FILE = "com.telteno.mobile.sync.filetransfer.UPLOAD_FILE";
    public static final String ACTION_UPLOAD_QUEUE = "com.telteno.mobile.sync.filetransfer.UPLOAD_QUEUE";
    public static final String ACTION_DOWNLOAD_MEDIA = "com.telteno.mobile.sync.filetransfer.DOWNLOAD_MEDIA";
    public static final String ACTION_DOWNLOAD_QUEUE = "com.telteno.mobile.sync.filetransfer.DOWNLOAD_QUEUE";
    public static final String EXTRA_TARGET_DIR = "com.telteno.mobile.sync.filetransfer.TARGET_DIR";
    public static final String EXTRA_SHOW_NOTIFICATION = "com.telteno.mobile.sync.filetransfer.SHOW_NOTIFICATION";
    static final String DEFAULT_UPLOAD_DIR = "/me/files/devices/Web";
    private static final int NOTIFICATION_ID = 4711;

    /**
     * Read before each queued item; setting it leaves the remaining intents queued until
     * resumeQueue runs again.
     */
    static volatile boolean paused;
    /**
     * Guarded by synchronizing on itself, since onStartCommand fills it on the main thread and the
     * executor drains it.
     */
    private static final LinkedList<Intent> queue = new LinkedList<Intent>();
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Drops only waiting entries; a transfer already polled runs to its end.
     */
    public static void cancelAll() {
        synchronized (queue) {
            queue.clear();
        }
    }

    static void resumeQueue() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                processQueue();
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only these two actions are queued, but any other start, including a null intent, still
        // triggers a drain.
        if (intent != null && (ACTION_UPLOAD_FILE.equals(intent.getAction())
                || ACTION_DOWNLOAD_MEDIA.equals(intent.getAction()))) {
            synchronized (queue) {
                queue.add(intent);
            }
        }
        resumeQueue();
        // If the process dies, the static queue is lost, and not sticky means the system will not
        // restart the service to refill it.
        return START_NOT_STICKY;
    }

    static void processQueue() {
        while (!paused) {
            Intent next;
            synchronized (queue) {
                next = queue.poll();
            }
            if (next == null) {
                return;
            }
            // Only the two queued actions reach here, so anything that is not an upload is a
            // download.
            if (ACTION_UPLOAD_FILE.equals(next.getAction())) {
                upload(next);
            } else {
                download(next);
            }
        }
    }

    private static void upload(Intent intent) {
        Context context = SyncApplication.getAppContext();
        Uri file = intent.getData();
        String targetDir = intent.getStringExtra(EXTRA_TARGET_DIR);
        FileUploadRequest request = new FileUploadRequest(context.getContentResolver(), file,
                targetDir != null ? targetDir : DEFAULT_UPLOAD_DIR);
        ((SyncApplication) context).getFsioClient().executeSync(request);
        if (request.isSuccessful()) {
            ((SyncApplication) context).getJournal().requestUpdate();
        } else {
            AppLog.warning(TAG, "upload failed: " + file);
        }
    }

    private static void download(Intent intent) {
        Context context = SyncApplication.getAppContext();
        ContentMedia media = (ContentMedia) intent.getSerializableExtra(ContentMedia.class.getName());
        // The file takes only the last path segment of media.name, inside the directory from
        // EXTRA_TARGET_DIR.
        File target = new File(intent.getStringExtra(EXTRA_TARGET_DIR), new File(media.name).getName());
        boolean notify = intent.getBooleanExtra(EXTRA_SHOW_NOTIFICATION, false);
        if (notify) {
            // All three notifications share one id, so each one replaces the last.
            showNotification(context, SyncState.DOWNLOADING_FILES,
                    context.getString(R.string.NOTIFICATION_DOWNLOAD_STARTED));
        }
        try {
            MediaDownload.download(media, target, null);
            if (notify) {
                showNotification(context, SyncState.COMPLETED,
                        context.getString(R.string.NOTIFICATION_DOWNLOAD_COMPLETE));
            }
        } catch (IOException e) {
            AppLog.warning(TAG, "download failed: " + e);
            if (notify) {
                showNotification(context, SyncState.FAILED,
                        context.getString(R.string.ERROR_DOWNLOAD_FAILED));
            }
        }
    }

    private static void showNotification(Context context, SyncState state, String text) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent open = new Intent(context, MainActivity.class);
        open.putExtra("com.telteno.sync.MainActivity.extra.download", true);
        open.putExtra("com.telteno.sync.MainActivity.extra.download.status", state.ordinal());
        open.putExtra("com.telteno.sync.MainActivity.extra.download.message", text);
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The state's ordinal is the request code, so each state keeps its own PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes that state's extras.
        PendingIntent pending = PendingIntent.getActivity(context, state.ordinal(), open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Auto-cancel is off only while downloading, so tapping the started notification leaves it
        // showing.
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, SyncRegistrar.CHANNEL_TRANSFERS)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.PRODUCT_NAME))
                .setContentText(text)
                .setContentIntent(pending)
                .setAutoCancel(state != SyncState.DOWNLOADING_FILES)
                .build());
    }
}
