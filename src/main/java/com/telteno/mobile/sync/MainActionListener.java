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
		Assert.assertNotNull(MainActivity.actionHandler);
		// The shared handler must be set before any menu click; a missing handler or an unhandled
		// id fails an assertion.
		ActionHandler handler = MainActivity.actionHandler;
		int id = view.getId();
		ContentMedia media = activity.getCurrentMedia();
		// The menu is hidden before the action runs, whatever its outcome.
		activity.hideActionMenu();
		final boolean clickHandled = 
				handler.handleAction(id, activity, media,
						activity.isCollectionsView(),
						activity.isGroupSpacesView());
		if (!clickHandled) Assert.fail();
	}
}
