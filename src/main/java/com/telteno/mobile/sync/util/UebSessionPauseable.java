package com.telteno.mobile.sync.util;

/**
 * Pauses and resumes the push session. It resumes only when the session may run.
 */
public abstract class UebSessionPauseable implements Pauseable {

    private boolean paused;

    public abstract void pauseUeb();

    public abstract void resumeUeb();

    public abstract boolean canExecute();

    @Override
    public final boolean isPaused() {
        return paused;
    }

    @Override
    public final void pause() {
        pauseUeb();
        paused = true;
    }

    @Override
    public final void resume() {
        if (canExecute()) {
            resumeUeb();
            paused = false;
        }
    }
}
