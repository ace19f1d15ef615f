/*
 * Writes a snapshot of the queued message values into the phone on its own thread. It counts
 * progress and notifies the listener after each message and once at the end. The caller's list is
 * emptied when the loop ends, and the result is RESULT_OK or, on failure, a string resource id.
 */
package com.telteno.mobile.sync.backup.restore;

import android.content.ContentValues;
import android.content.Context;

import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.util.AppLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes the queued messages into the phone once this app may write them.
 */
public class ItemsRestoreTask implements Runnable {
    public static final int RESULT_OK = 0;
    private static final String TAG = "ItemsRestoreTask";

    private final Context context;
    private final List items;
    private final List source;
    private volatile ItemsRestoreListener listener;
    private volatile boolean cancelled;
    private volatile int progress;

    public ItemsRestoreTask(Context context, ItemsRestoreListener listener, List items) {
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.source = items;
        // The copy is taken while holding the list's lock, so concurrent adds to a synchronized
        // list cannot break it; messages added later are not written.
        synchronized (items) {
            this.items = new ArrayList(items);
        }
    }

    public final void start(Void... params) {
        new Thread(this, TAG).start();
    }

    public final boolean cancel(boolean mayInterrupt) {
        cancelled = true;
        return true;
    }

    public final void setListener(ItemsRestoreListener listener) {
        this.listener = listener;
    }

    public final int getProgress() {
        return progress;
    }

    public final int getCount() {
        return items.size();
    }

    @Override
    public final void run() {
        int result = RESULT_OK;
        try {
            for (Object item : items) {
                if (cancelled) {
                    break;
                }
                SmsWriter.write(context, (ContentValues) item);
                progress++;
                // The listener is read once per call because setListener may replace or null it
                // from another thread.
                final ItemsRestoreListener l = listener;
                if (l != null) {
                    l.onTaskUpdated();
                }
            }
            // This is skipped when a write throws, so the queued messages remain for another
            // attempt.
            source.clear();
        } catch (RuntimeException e) {
            AppLog.error(TAG, "writing queued messages failed: " + e);
            result = R.string.ERROR_MESSAGE_DOWNLOAD_FAILED_LABEL;
        }
        final ItemsRestoreListener l = listener;
        if (l != null) {
            l.onTaskFinished();
            // A cancelled task still gets onTaskFinished but no result.
            if (!cancelled) {
                l.onTaskResult(result);
            }
        }
    }
}
