/*
 * Handles the reply to a create-collection request as the second step of adding items to a new
 * collection. On success it reads the new collection id and tells the optional listener about it.
 * It then asks AddToManager.addItems to add the stored items under the stored name and that id. On
 * failure it shows a dialog whose message comes from the server error code, or a generic
 * bad-response message.
 */
package com.telteno.mobile.sync.addto;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.telteno.mobile.backend.fsio.ServerError;
import com.telteno.mobile.backend.fsio.collection.FsioCollectionResult;
import com.telteno.mobile.backend.fsio.collection.FsioCreateCollectionResponse;
import com.telteno.mobile.backend.request.BackendResponse;
import com.telteno.mobile.backend.request.TransferListener;
import com.telteno.mobile.sync.DialogActivity;
import com.telteno.mobile.sync.ErrorMessages;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.util.AppLog;

import java.util.List;

final class CollectionCreateCallback implements TransferListener {
	final CollectionSelectListener listener;
	final FragmentActivity activity;
	final List items;
	final String name;

	CollectionCreateCallback(final CollectionSelectListener listener,
			final FragmentActivity activity, final List items,
			final String name) {
		this.listener = listener;
		this.activity = activity;
		this.items = items;
		this.name = name;
	}

	@Override
	public final void handleResponse(BackendResponse response) {
		final Context context = SyncApplication.getContext();
		if (response.isSuccessful()) {
			AppLog.debug("AddToManager",
					"Collection created successfully. Adding items.");
			// A successful response is cast straight to FsioCreateCollectionResponse, so this
			// callback must only be used for collection creation.
			final FsioCollectionResult res = ((FsioCreateCollectionResponse) response)
					.getBody().getCollection();
			// The listener may be null, and it is told of the id before the items are added.
			if (listener != null) {
				listener.onCollectionSelected(res.getId(), activity);
			}
			AddToManager.addItems(items, name, res.getId());
		} else {
			String message = context
					.getString(R.string.ERROR_BAD_SERVER_RESPONSE);
			final ServerError serverError = response instanceof FsioCreateCollectionResponse
					? ((FsioCreateCollectionResponse) response).getServerError() : null;
			if (serverError != null) {
				AppLog.error("AddToManager",
						"folder creation failer, error: " + serverError.getCode());
				// A null item type is passed, so the message is not worded for one kind of item.
				message = ErrorMessages.getErrorMessage(context, serverError.getCode(), null);
			}
			context.startActivity(DialogActivity
					.createDialogIntent(context,
							context.getString(R.string.ERROR_COLLECTION_CREATION_FAILED_TITLE_ANDROID),
							message, context.getString(R.string.OK)));
		}
	}
}
