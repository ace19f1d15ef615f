/*
 * Media filter that accepts items whose offline state is 1 or 2 and rejects any other state.
 * ActionsMenuController applies it to the non-folder selection to get the counts for the offline
 * dialog.
 */
package com.telteno.mobile.sync;

import com.telteno.mobile.backend.fsio.ContentMedia;

final class OfflineFilter implements MediaFilter {

    final ActionsMenuController controller;

    OfflineFilter(ActionsMenuController controller) {
        super();
        this.controller = controller;
    }

    @Override
    public final boolean matches(ContentMedia media) {
        boolean result = false;

        if(media.getOfflineState() == 2 || media.getOfflineState() == 1) {
            result = true;
        }

        return result;
    }
}
