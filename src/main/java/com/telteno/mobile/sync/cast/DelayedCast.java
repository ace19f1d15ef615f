package com.telteno.mobile.sync.cast;

import com.telteno.mobile.backend.fsio.ContentMedia;

/**
 * To be executed after a delay, tries to cast media to a Chromecast device.
 */
final class DelayedCast implements Runnable {

    /** The fragment that retries the cast. */
    final CastFragment fragment;

    /** The media content object to cast. */
    final ContentMedia media;

    /** Current attempt number. */
    final int attempt;

    DelayedCast(CastFragment fragment, ContentMedia media, int attempt) {
        this.fragment = fragment;
        this.media = media;
        this.attempt = attempt;
    }

    @Override
    public final void run() {
        // Incrementing here is what lets tryCast eventually pass MAX_ATTACH_RETRIES and stop
        // rescheduling.
        fragment.tryCast(media, attempt + 1);
    }
}
