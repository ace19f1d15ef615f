package com.telteno.mobile.sync.cast;

/**
 * Cast manager events for the UI that hosts the cast button.
 */
public interface CastCallback {

    /** Shows (View.VISIBLE) or hides (View.GONE) the cast button. */
    void setButtonVisibility(int visibility);

    /** A cast device got connected, so the current media can be cast. */
    void notifyCastSelected();
}
