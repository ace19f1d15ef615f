/*
 * Play button handler that sends the provider's active media, not the page's own media field, to
 * the page's listener.
 */
package com.telteno.mobile.sync.fullscreen;

import android.view.View;

/**
 * Play icon onClick listener
 */
final class PageClickListener implements View.OnClickListener {
    final FullScreenPage page;
    PageClickListener(final FullScreenPage parent) {
        super();
        page =parent;
    }

    @Override
    public void onClick(final View v) {
        page.listener.onMediaSelected(page.groupProvider.getActiveMedia());
    }
}
