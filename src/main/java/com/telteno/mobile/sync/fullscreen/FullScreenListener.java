package com.telteno.mobile.sync.fullscreen;

import com.telteno.mobile.backend.fsio.ContentMedia;

/**
 * Callbacks from the full screen pages.
 */
public interface FullScreenListener {

    /**
     * Called with the provider's active media when a play icon is tapped.
     */
    public void onMediaSelected(ContentMedia selection);

    /**
     * Called with the page index each time a page becomes active.
     */
    public void onPageActivated(int aPosition);
}
