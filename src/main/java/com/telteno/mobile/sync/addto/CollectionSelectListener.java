/*
 * Receives the id of a chosen or newly created collection, together with the activity.
 */
package com.telteno.mobile.sync.addto;

import android.support.v4.app.FragmentActivity;

public interface CollectionSelectListener {
	public void onCollectionSelected(String collectionId,
			FragmentActivity activity);
}
