/*
 * Forwards clicks on grid menu items to ActionsMenuController.onMenuItemClicked. It passes the
 * clicked view's ID together with MainActivity's current media and its group spaces and collection
 * items flags.
 */
package com.telteno.mobile.sync;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.telteno.mobile.backend.fsio.ContentMedia;

import junit.framework.Assert;

final class ActionsMenuClickListener implements View.OnClickListener {

    final ActionsMenuController controller;
    final FragmentActivity activity;

    ActionsMenuClickListener(ActionsMenuController controller, FragmentActivity activity) {
        super();
        this.controller = controller;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Only MainActivity hosts the grid menu. Any other host fails with junit's Assert.fail,
        // which throws AssertionFailedError.
        if(activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity)activity;
            int id = view.getId();
            ContentMedia media = mainActivity.getCurrentMedia();
            controller.onMenuItemClicked(id, mainActivity, media, mainActivity.isGroupSpacesView(), mainActivity.isCollectionItemsView());
        } else {
            Assert.fail("Grid menu only in MainActivity.");
        }
    }
}
