package com.telteno.mobile.sync.fullscreen;

/**
 * A player that can be asked to pause.
 */
interface PauseRequestListener {

    /** @return true if something was playing and got paused. */
    boolean pausePlayback();
}
