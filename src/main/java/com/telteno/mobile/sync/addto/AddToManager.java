/*
 * Sends add-to-collection and copy-to-group-space requests through the application's client and
 * keeps them in a shared pending list. The list is guarded by locking on the list itself. send
 * records a request before it goes out, notifyAddResult removes an entry when a response arrives,
 * and reset cancels and clears whatever is left. Creating a new collection goes straight to the
 * client and never enters the list, so reset does not cancel it. CollectionCreateCallback receives
 * the name and the items.
 */
package com.telteno.mobile.sync.addto;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.telteno.mobile.backend.fsio.collection.FsioCreateCollectionResponse;
import com.telteno.mobile.backend.fsio.request.AddToCollectionRequest;
import com.telteno.mobile.backend.fsio.request.CopyToCollaborationRequest;
import com.telteno.mobile.backend.request.BackendResponse;
import com.telteno.mobile.backend.request.Request;
import com.telteno.mobile.sync.SyncApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Sends add-to-collection and copy-to-group-space requests and keeps those in flight so a logout
 * can drop them.
 */
public final class AddToManager {
	private static final List pending = new ArrayList();

	private AddToManager() {
	}

	/**
	 * Records the request before sending it, so a reset that runs during the send can still cancel
	 * it.
	 */
	private static void send(Request request, com.telteno.mobile.backend.request.TransferListener listener) {
		synchronized (pending) {
			pending.add(request);
		}
		((SyncApplication) SyncApplication.getAppContext()).getFsioClient().send(request, listener);
	}

	/**
	 * Creates a collection with the given name, then adds the items to it.
	 */
	public static void addItemsToCollection(String name, List items, CollectionSelectListener listener,
			FragmentActivity activity) {
		((SyncApplication) SyncApplication.getAppContext()).getFsioClient().send(
				new FsioCreateCollectionResponse(name),
				new CollectionCreateCallback(listener, activity, items, name));
	}

	/**
	 * Only collectionId and items reach the request.
	 */
	public static void addItems(List items, String name, String collectionId) {
		send(new AddToCollectionRequest(collectionId, items), new AddToCollectionCallback());
	}

	/**
	 * The context is handed to the copy callback.
	 */
	public static void copyItems(List items, String collaborationId, Context context) {
		send(new CopyToCollaborationRequest(collaborationId, items), new AddToCopyCallback(context));
	}

	/**
	 * A finished add brings the grid up to date.
	 */
	static void notifyAddResult(BackendResponse response) {
		// List removal uses equals, so nothing is removed unless the response equals a stored
		// request.
		synchronized (pending) {
			pending.remove(response);
		}
		// On success the journal is asked for an update, which refreshes the cached view.
		if (response.isSuccessful()) {
			((SyncApplication) SyncApplication.getAppContext()).getJournal().requestUpdate();
		}
	}

	/**
	 * Cancels every request still recorded and then empties the list, all under the same lock as
	 * send.
	 */
	public static void reset() {
		synchronized (pending) {
			Iterator iterator = pending.iterator();
			while (iterator.hasNext()) {
				((Request) iterator.next()).cancel();
			}
			pending.clear();
		}
	}
}
