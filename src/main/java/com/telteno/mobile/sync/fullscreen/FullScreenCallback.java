package com.telteno.mobile.sync.fullscreen;

/**
 * Told when the media controller is shown or hidden.
 */
interface FullScreenCallback {

    void setControlsVisible(boolean visible);
}
