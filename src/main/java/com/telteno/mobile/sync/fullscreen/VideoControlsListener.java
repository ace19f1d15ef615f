package com.telteno.mobile.sync.fullscreen;

/**
 * Forwards system UI visibility changes to the video fragment.
 */
final class VideoControlsListener implements FullScreenCallback {
    final FullScreenVideoFragment fragment;

    VideoControlsListener(final FullScreenVideoFragment parent) {
        this.fragment = parent;
    }

    /**
     * Forwards visibility straight to the fragment and keeps no state of its own.
     */
    @Override
    public final void setControlsVisible(final boolean show) {
        fragment.setSystemUiVisible(show);
    }
}
