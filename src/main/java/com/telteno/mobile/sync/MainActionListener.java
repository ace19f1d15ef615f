/*
 * Click listener for action menu views. It hands each click to the shared static
 * ActionsMenuController, passing the view id, the activity, its current media and the activity's
 * two view-mode flags.
 */
package com.telteno.mobile.sync;

import android.view.View;

import com.telteno.mobile.backend.fsio.ContentMedia;

import junit.framework.Assert;

final class MainActionListener implements View.OnClickListener {
	
	final MainActivity activity;
	
	MainActionListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Dispatch the correct action to process each menu item
		Assert.assertNotNull(MainActivity.actionsMenuController);
		ActionsMenuController handler = MainActivity.actionsMenuController;
		int id = view.getId();
		ContentMedia media = activity.getCurrentMedia();
		final boolean clickHandled = 
				handler.onMenuItemClicked(id, activity, media,
						activity.isGroupSpacesView(),
						activity.isCollectionItemsView());
		// A click the controller does not handle throws AssertionFailedError, so every view given
		// this listener needs an id the controller knows.
		if (!clickHandled) Assert.fail();
	}
}
