package com.telteno.mobile.sync;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.util.AppLog;

/**
 * Opens whatever the user picked in the path bar, using the view that fits its kind.
 */
final class PathSelectionListener implements PathSelectionCallback {
    final MainActivity activity;
    PathSelectionListener(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onPathSelected(ContentMedia media)
    {
        AppLog.debug(MainActivity.TAG, (new StringBuilder()).append("onPathSelected: ").append(media).toString());
        // This is an identity check against the shared root instance, and it must run before
        // isCollaboration. media must not be null.
        if(media == MainActivity.COLLABORATIONS_ROOT_MEDIA)
            activity.openCollaborationsRoot();
        else if(media.isCollaboration())
            activity.openCollaborationItems(media);
        else
            activity.openFolder(media);
    }
}
