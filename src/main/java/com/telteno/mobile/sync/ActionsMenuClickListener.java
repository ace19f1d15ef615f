package com.telteno.mobile.sync;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.telteno.mobile.backend.fsio.ContentMedia;

import junit.framework.Assert;

/**
 * Forwards grid menu clicks with MainActivity's current state. Any other activity fails an
 * assertion instead.
 */
final class ActionsMenuClickListener implements View.OnClickListener {

    final ActionsMenuController controller;
    final FragmentActivity activity;

    ActionsMenuClickListener(ActionsMenuController controller, FragmentActivity fragmentactivity) {
        super();
        this.controller = controller;
        activity = fragmentactivity;
    }

    @Override
    public final void onClick(View view) {
        if(activity instanceof MainActivity) {
            MainActivity mainactivity = (MainActivity)activity;
            int id = view.getId();
            ContentMedia media = mainactivity.getCurrentMedia();
            // The fifth argument decides whether the collection path or the plain path of the
            // current media is used.
            controller.onMenuItemClicked(id, mainactivity, media, mainactivity.isGroupSpacesView(), mainactivity.isCollectionItemsView());
        } else {
            Assert.fail("Grid menu only in MainActivity.");
        }
    }
}
