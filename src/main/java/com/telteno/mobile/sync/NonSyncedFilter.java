/*
 * Media filter that accepts every item that is not a folder. The stored controller reference is
 * not used by matches.
 */
package com.telteno.mobile.sync;

import com.telteno.mobile.backend.fsio.ContentMedia;

final class NonSyncedFilter
    implements MediaFilter {

    final ActionsMenuController controller;

    NonSyncedFilter(ActionsMenuController controller) {
        super();
        this.controller = controller;
    }

    @Override
    public final boolean matches(ContentMedia media) {
        return !media.isFolder();
    }
}
