package com.telteno.mobile.sync.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs retry() on the main thread until it succeeds, waiting twice as long after each failure.
 */
public abstract class RetryTask implements Runnable {

    private static final long FIRST_DELAY_MS = 30 * 1000L;
    private static final long MAX_DELAY_MS = 30 * 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long delay = FIRST_DELAY_MS;
    private boolean running;

    /**
     * @return true when the work is done and no further retry is needed
     */
    protected abstract boolean retry();

    public final void start() {
        if (!running) {
            running = true;
            delay = FIRST_DELAY_MS;
            handler.postDelayed(this, delay);
        }
    }

    public final void cancel() {
        running = false;
        handler.removeCallbacks(this);
    }

    public final boolean isRunning() {
        return running;
    }

    @Override
    public final void run() {
        if (!running) {
            return;
        }
        if (retry()) {
            running = false;
        } else {
            delay = Math.min(delay * 2, MAX_DELAY_MS);
            handler.postDelayed(this, delay);
        }
    }
}
