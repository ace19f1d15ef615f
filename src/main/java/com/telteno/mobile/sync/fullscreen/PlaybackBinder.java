package com.telteno.mobile.sync.fullscreen;

import android.os.Binder;

/**
 * Gives bound clients the playback service itself.
 */
final class PlaybackBinder extends Binder {
    final MediaPlayerService service;

    PlaybackBinder(final MediaPlayerService parent) {
        service = parent;
    }

    final MediaPlayerService getService() {
        return service;
    }
}
