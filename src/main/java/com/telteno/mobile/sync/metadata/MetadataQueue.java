/*
 * Gate for metadata work: run() executes a task at once on the caller's thread unless the queue is
 * paused, and then holds it until resume() runs every held task in the order added. The paused
 * flag and the held list are static, so all instances share them.
 */
package com.telteno.mobile.sync.metadata;

import com.telteno.mobile.sync.util.Pauseable;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds metadata refreshes while the application is paused and runs them on resume.
 */
public final class MetadataQueue implements Pauseable {
    private static boolean paused;
    private static final List<Runnable> held = new ArrayList<Runnable>();

    /**
     * Runs the work now, or on resume while paused.
     */
    static void run(Runnable work) {
        synchronized (held) {
            if (paused) {
                held.add(work);
                return;
            }
        }
        work.run();
    }

    @Override
    public final boolean isPaused() {
        synchronized (held) {
            return paused;
        }
    }

    @Override
    public final void pause() {
        synchronized (held) {
            paused = true;
        }
    }

    @Override
    public final void resume() {
        List<Runnable> work;
        synchronized (held) {
            paused = false;
            work = new ArrayList<Runnable>(held);
            held.clear();
        }
        // Held tasks are copied and cleared under the lock and run outside it, so a slow task does
        // not block run() or pause().
        for (Runnable runnable : work) {
            runnable.run();
        }
    }
}
