/*
 * Posts itself to a handler to run a task after a delay, either once or repeatedly with the same
 * delay between runs. schedule restarts the timer, cancel stops it, and the scheduled flag lets
 * run ignore a post once the timer is cancelled.
 */
package com.telteno.mobile.sync.util;

import android.os.Handler;

/**
 * Runs a task on a handler after a delay: once for a one-shot timer, else again after each run.
 */
public final class HandlerTimer implements Runnable {

    private final Handler handler;
    private final Runnable task;
    private final boolean oneShot;
    private int delay;
    private boolean scheduled;

    public HandlerTimer(Handler handler, Runnable task, boolean oneShot) {
        this.handler = handler;
        this.task = task;
        this.oneShot = oneShot;
    }

    public void schedule(int delayMillis) {
        // Removes any pending post first, so calling schedule twice leaves one pending run, not
        // two.
        cancel();
        delay = delayMillis;
        scheduled = true;
        handler.postDelayed(this, delayMillis);
    }

    public void cancel() {
        scheduled = false;
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        if (!scheduled) {
            return;
        }
        // A one-shot timer clears the flag before the task runs; a repeating one keeps it, so a
        // task that calls cancel stops later runs.
        scheduled = !oneShot;
        task.run();
        if (scheduled) {
            handler.postDelayed(this, delay);
        }
    }
}
