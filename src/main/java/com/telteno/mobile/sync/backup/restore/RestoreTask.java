/*
 * Pages through a source's messages from the server on its own thread and writes each into the
 * phone. When writing is not allowed yet, it queues those the phone does not already have. index
 * is both the number of messages handled and the next page offset. The loop runs until index
 * reaches the server's total, or until an empty page, cancellation or an error. Progress and the
 * final outcome are posted to the main thread, where running is reset and whichever listener is
 * current at that moment is called.
 */
package com.telteno.mobile.sync.backup.restore;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.telteno.mobile.backend.client.FsioClient;
import com.telteno.mobile.backend.fsio.request.MessageListRequest;
import com.telteno.mobile.sync.util.AppLog;

import org.json.JSONArray;

/**
 * Fetches a source's backed-up messages page by page and writes them into the phone. Messages
 * this app may not write yet go to the restore queue.
 */
public class RestoreTask implements Runnable {
    private static final String TAG = "RestoreTask";
    private static final int PAGE_SIZE = 100;

    private final Context context;
    private final FsioClient client;
    private final String sourceId;
    private final RestoreQueue queue;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile RestoreListener listener;
    private volatile boolean cancelled;
    private volatile boolean running;

    public RestoreTask(Context context, FsioClient client, String sourceId, RestoreQueue queue, RestoreListener listener) {
        this.context = context.getApplicationContext();
        this.client = client;
        this.sourceId = sourceId;
        this.queue = queue;
        this.listener = listener;
    }

    public final void start() {
        running = true;
        new Thread(this, TAG).start();
    }

    public final void setListener(RestoreListener listener) {
        this.listener = listener;
    }

    public final void cancel() {
        cancelled = true;
    }

    public final boolean isRunning() {
        return running;
    }

    @Override
    public final void run() {
        // Clears leftovers from an earlier run so the queue holds only this run's messages.
        queue.clear();
        int index = 0;
        int restored = 0;
        int total = 0;
        try {
            do {
                final MessageListRequest request = new MessageListRequest(sourceId, index, PAGE_SIZE);
                client.executeSync(request);
                // A cancel seen after a request ends the loop at once, before the page is used.
                if (cancelled) {
                    break;
                }
                if (!request.isSuccessful()) {
                    AppLog.error(TAG, "message list failed at " + index);
                    finish(false, 0);
                    return;
                }
                total = request.getTotal();
                final JSONArray messages = request.getMessages();
                // An empty page ends the loop even if total is higher, which stops it from asking
                // for the same offset forever.
                if (messages.length() == 0) {
                    break;
                }
                for (int i = 0; i < messages.length() && !cancelled; i++) {
                    final ContentValues message = SmsWriter.fromJson(messages.getJSONObject(i));
                    if (SmsWriter.canWrite()) {
                        if (SmsWriter.write(context, message)) {
                            restored++;
                        }
                    } else if (!SmsWriter.exists(context.getContentResolver(), message)) {
                        queue.add(message);
                    }
                    index++;
                    progress(index, total);
                }
            } while (index < total && !cancelled);
        } catch (Exception e) {
            AppLog.error(TAG, "restore failed: " + e);
            finish(false, 0);
            return;
        }
        // A cancelled run drops whatever it queued.
        if (cancelled) {
            queue.clear();
        }
        finish(true, restored);
    }

    private void progress(final int index, final int total) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                final RestoreListener l = listener;
                if (l != null && !cancelled) {
                    l.onRestoreProgress(index, total);
                }
            }
        });
    }

    private void finish(final boolean success, final int restored) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                running = false;
                final RestoreListener l = listener;
                if (l == null) {
                    return;
                }
                // cancelled is checked first, so a cancelled run reports cancellation even though
                // it finishes with success true.
                if (cancelled) {
                    l.onRestoreCancelled();
                } else if (success) {
                    l.onMessagesRestored(restored);
                } else {
                    l.onRestoreFailed();
                }
            }
        });
    }
}
