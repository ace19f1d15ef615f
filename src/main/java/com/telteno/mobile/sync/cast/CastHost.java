package com.telteno.mobile.sync.cast;

import com.telteno.mobile.backend.fsio.ContentMedia;

/**
 * Interface for hosting activities that support casting.
 */
public interface CastHost {

    /** Callback for taking any additional actions, if needed, when media is sent for casting
     * to a device. */
    void onCastRequested();

    /** Provides the media item the user wishes to cast, if available. */
    ContentMedia getCastMedia();

    /** Verifies if casting of the media is currently allowed. */
    boolean isCastAllowed();
}
