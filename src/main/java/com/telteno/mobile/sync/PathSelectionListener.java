package com.telteno.mobile.sync;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.util.AppLog;

/**
 * Opens whatever the user picked in the path bar, using the view that fits its kind.
 */
final class PathSelectionListener implements PathSelectionCallback {
    final MainActivity activity;
    PathSelectionListener(MainActivity mainactivity) {
        super();
        activity = mainactivity;
    }

    @Override
    public final void onPathSelected(ContentMedia contentmedia)
    {
        AppLog.debug(MainActivity.TAG, (new StringBuilder()).append("onPathSelected: ").append(contentmedia).toString());
        // This is an identity check against the shared root instance, and it must run before
        // isCollaboration. contentmedia must not be null.
        if(contentmedia == MainActivity.COLLABORATIONS_ROOT_MEDIA)
            activity.openCollaborationsRoot();
        else if(contentmedia.isCollaboration())
            activity.openCollaborationItems(contentmedia);
        else
            activity.openFolder(contentmedia);
    }
}
