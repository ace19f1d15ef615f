package com.telteno.mobile.sync.util;

/**
 * A worker the application pauses while it is in the background.
 */
public interface Pauseable {

    boolean isPaused();

    void pause();

    void resume();
}
