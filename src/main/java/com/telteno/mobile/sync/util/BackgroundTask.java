/*
 * Runs a subclass's work on a shared cached thread pool and hands the result back on the main
 * looper. Each call to start runs the hooks in a fixed order: onPreExecute on the caller's thread,
 * then doInBackground on a pool thread, then onPostExecute posted to the main thread.
 */
package com.telteno.mobile.sync.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Work run off the main thread: onPreExecute and onPostExecute run on the main looper,
 * doInBackground on a worker thread.
 */
public abstract class BackgroundTask {

    /**
     * Shared by every task; a cached pool adds a thread when all are busy and reuses idle ones, so
     * tasks started together run in parallel.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final Handler handler = new Handler(Looper.getMainLooper());

    protected void onPreExecute() {
    }

    protected abstract Object doInBackground(Object... args);

    protected void onPostExecute(Object result) {
    }

    public final void start(final Object... args) {
        onPreExecute();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // If doInBackground throws, nothing is posted and onPostExecute does not run.
                final Object result = doInBackground(args);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
    }
}
