/*
 * Takes the name typed into a create-content dialog and closes that dialog if it is still
 * attached. It then hands the name, items, listener and activity to
 * AddToManager.addItemsToCollection.
 */
package com.telteno.mobile.sync.addto;

import android.support.v4.app.FragmentActivity;

import com.telteno.mobile.sync.dialogs.CreateFsioContentDialogFragment;
import com.telteno.mobile.sync.dialogs.FolderNameCallback;

import java.util.List;

final class AddToNameCallback implements FolderNameCallback {
	final CreateFsioContentDialogFragment fragment;
	final List items;
	final CollectionSelectListener listener;
	final FragmentActivity activity;

	AddToNameCallback(CreateFsioContentDialogFragment fragment, List items,
			CollectionSelectListener listener, FragmentActivity activity) {
		this.fragment = fragment;
		this.items = items;
		this.listener = listener;
		this.activity = activity;
	}
	@Override
	public final void onNameEntered(String name) {
		// A fragment that is no longer attached has no fragment manager; dismiss is skipped then,
		// and the items are still added.
		if (this.fragment.getFragmentManager() != null) {
			this.fragment.dismiss();
		}
		AddToManager.addItemsToCollection(name, this.items, this.listener,
				this.activity);
	}
}
