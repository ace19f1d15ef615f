/*
 * Runs backup passes on a single worker thread. Each pass uploads new photos and videos, then the
 * contacts, then the messages queued by the scanner. A start during a run only sets runAgain,
 * which makes the loop do one more pass unless backup is paused. Progress, state, the running
 * flags and the message queue are static, so the scanner and the UI can reach them without a bound
 * instance. Pausing stops work between items; unsent messages go back on the queue for a later
 * pass.
 */
package com.telteno.mobile.sync.backup;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Telephony;

import com.telteno.mobile.backend.client.FsioClient;
import com.telteno.mobile.backend.fsio.MediaType;
import com.telteno.mobile.backend.fsio.request.MessageBackupRequest;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.backup.contact.BackupCallback;
import com.telteno.mobile.sync.backup.contact.BackupDatabaseHelper;
import com.telteno.mobile.sync.backup.media.MediaUploader;
import com.telteno.mobile.sync.state.SyncState;
import com.telteno.mobile.sync.util.AppLog;
import com.telteno.mobile.sync.util.AppSettings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Uploads what is switched on for backup: new photos and videos into this device's folder, the
 * contacts, and the messages the scanner found. One run at a time; a start during a run makes
 * the run go round once more.
 */
public class BackupService extends Service implements Runnable {
    public static final String STATE_CHANGED_ACTION = "sync.broadcast.servicestate.backup";
    private static final String TAG = "BackupService";
    /**
     * Chunk size for messages: 250 queued messages go out as requests of 100, 100 and 50.
     */
    private static final int MESSAGES_PER_REQUEST = 100;

    private static BackupService instance;
    private static volatile SyncState state = SyncState.IDLE;
    private static volatile ServiceStateListener stateListener;
    private static volatile boolean running;
    /**
     * Set by onStartCommand during a run and read once at the end of each pass.
     */
    private static volatile boolean runAgain;
    private static volatile int progress = -1;
    /**
     * Filled by the scanner and drained by backupMessages, always while locked on itself.
     */
    private static final List pendingMessages = new ArrayList();

    public static synchronized BackupService getInstance() {
        if (instance == null) {
            instance = new BackupService();
        }
        return instance;
    }

    public static boolean isBackupRunning() {
        return running;
    }

    /**
     * @return 0-99 while the photo and video upload runs, otherwise -1.
     */
    public static int getProgress() {
        return progress;
    }

    static void addMessages(List messages) {
        synchronized (pendingMessages) {
            pendingMessages.addAll(messages);
        }
    }

    public final void setStateListener(ServiceStateListener listener) {
        stateListener = listener;
    }

    public final SyncState getState() {
        return state;
    }

    static void setProgress(int done, int total) {
        // For example, 3 of 7 gives 300/7 = 42; 7 of 7 gives 100, which is capped at 99; a total
        // of 0 or less gives -1.
        progress = total <= 0 ? -1 : Math.min(99, done * 100 / total);
    }

    private void setState(SyncState newState) {
        state = newState;
        final ServiceStateListener listener = stateListener;
        if (listener != null) {
            listener.onStateChanged(newState);
        }
        sendBroadcast(new Intent(STATE_CHANGED_ACTION));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (BackupService.class) {
            instance = this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        synchronized (BackupService.class) {
            // A start during a run is folded into the current thread instead of launching a second
            // one.
            if (running) {
                runAgain = true;
                return START_NOT_STICKY;
            }
            running = true;
        }
        new Thread(this, TAG).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void run() {
        final SyncApplication app = (SyncApplication) getApplicationContext();
        try {
            do {
                // Cleared at the start of each pass, so only starts that arrive during this pass
                // cause another one.
                runAgain = false;
                backupMedia(app);
                backupContacts(app);
                backupMessages(app);
            } while (runAgain && !BackupWorker.isBackupPaused());
        } catch (RuntimeException e) {
            AppLog.error(TAG, "backup failed: " + e);
        } finally {
            progress = -1;
            running = false;
            setState(SyncState.IDLE);
            // stopSelf runs on the main thread and is skipped if a new run set running again
            // before the post ran.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (!running) {
                        stopSelf();
                    }
                }
            });
        }
    }

    private void backupMedia(SyncApplication app) {
        final boolean photos = AppSettings.isBackupEnabled(MediaType.MEDIA_IMAGE);
        final boolean videos = AppSettings.isBackupEnabled(MediaType.MEDIA_VIDEO);
        if (!photos && !videos) {
            return;
        }
        // Requires the controller to exist; a null controller would throw here and end the run.
        final MediaUploader uploader = new MediaUploader(app, app.getBackupController().getSyncClient());
        final List items = new ArrayList();
        if (photos) {
            items.addAll(uploader.findNew(MediaType.MEDIA_IMAGE));
        }
        if (videos) {
            items.addAll(uploader.findNew(MediaType.MEDIA_VIDEO));
        }
        if (items.isEmpty()) {
            return;
        }
        setProgress(0, items.size());
        setState(SyncState.BACKING_UP_MEDIA);
        int done = 0;
        for (Object item : items) {
            // A pause stops after the current item and leaves the pending flags set, so the next
            // run looks again.
            if (BackupWorker.isBackupPaused()) {
                return;
            }
            uploader.upload((MediaUploader.LocalMedia) item);
            done++;
            setProgress(done, items.size());
        }
        // Reached only when every found item went through upload.
        if (photos) {
            AppSettings.setChangesPending(MediaType.MEDIA_IMAGE.getKey(), false);
        }
        if (videos) {
            AppSettings.setChangesPending(MediaType.MEDIA_VIDEO.getKey(), false);
        }
        progress = -1;
    }

    private void backupContacts(SyncApplication app) {
        if (!SyncApplication.isContactsBackupFeatureOn() || !AppSettings.isBackupEnabled(MediaType.CONTACTS)
                || BackupWorker.isBackupPaused()) {
            return;
        }
        setState(SyncState.BACKING_UP_CONTACTS);
        // Blocks the worker thread until the contact backup reports either outcome; there is no
        // timeout.
        final CountDownLatch done = new CountDownLatch(1);
        app.startContactBackup(AppSettings.getBackupSourceName(), new LatchCallback(done));
        try {
            done.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag so later code on this thread can see it.
            Thread.currentThread().interrupt();
        }
    }

    private void backupMessages(SyncApplication app) {
        final List messages;
        // Takes a snapshot and empties the queue under the lock, so messages the scanner adds
        // meanwhile wait for the next pass.
        synchronized (pendingMessages) {
            messages = new ArrayList(pendingMessages);
            pendingMessages.clear();
        }
        if (messages.isEmpty()) {
            return;
        }
        setState(SyncState.BACKING_UP_SMS);
        final FsioClient client = app.getFsioClient();
        final SQLiteDatabase db = app.getBackupDatabase();
        for (int from = 0; from < messages.size(); from += MESSAGES_PER_REQUEST) {
            // Everything from this chunk onward goes back on the queue, and the pass ends.
            if (BackupWorker.isBackupPaused() || BackupController.isRestoreRunning()) {
                addMessages(messages.subList(from, messages.size()));
                return;
            }
            final List chunk = messages.subList(from, Math.min(messages.size(), from + MESSAGES_PER_REQUEST));
            final JSONArray json = new JSONArray();
            try {
                for (Object item : chunk) {
                    json.put(toJson((ContentValues) item));
                }
            } catch (JSONException e) {
                AppLog.error(TAG, "bad message: " + e);
                return;
            }
            final MessageBackupRequest request = new MessageBackupRequest(AppSettings.getBackupSourceName(),
                    AppSettings.getDeviceId(), json);
            // Sends the request and waits for its result on this thread.
            client.executeSync(request);
            // A failed chunk ends the pass. Its messages stay unmarked, so a later scan finds them
            // again.
            if (!request.isSuccessful()) {
                AppLog.error(TAG, "message backup failed");
                return;
            }
            // Marked only after the server accepted the chunk, using the same address, date and
            // body key that the scanner checks.
            for (Object item : chunk) {
                final ContentValues message = (ContentValues) item;
                BackupDatabaseHelper.markMessageBackedUp(db, message.getAsString(Telephony.Sms.ADDRESS),
                        message.getAsLong(Telephony.Sms.DATE), message.getAsString(Telephony.Sms.BODY));
            }
        }
        // Cleared only after every chunk of the snapshot was sent.
        AppSettings.setChangesPending(MediaType.SMS.getKey(), false);
    }

    private static JSONObject toJson(ContentValues message) throws JSONException {
        final JSONObject json = new JSONObject();
        json.put("address", message.getAsString(Telephony.Sms.ADDRESS));
        json.put("body", message.getAsString(Telephony.Sms.BODY));
        json.put("date", message.getAsLong(Telephony.Sms.DATE));
        json.put("type", message.getAsInteger(Telephony.Sms.TYPE));
        json.put("read", message.getAsInteger(Telephony.Sms.READ));
        return json;
    }

    /**
     * Both outcomes count the latch down, so a failed contact backup releases the waiting worker
     * thread just as a successful one does.
     */
    static final class LatchCallback implements BackupCallback {
        private final CountDownLatch latch;

        LatchCallback(CountDownLatch latch) {
            this.latch = latch;
        }

        @Override
        public void onBackupCompleted(int count) {
            latch.countDown();
        }

        @Override
        public void onBackupFailed() {
            latch.countDown();
        }
    }
}
