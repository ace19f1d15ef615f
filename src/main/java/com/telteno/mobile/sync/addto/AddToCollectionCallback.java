/*
 * Handles the backend reply to an add-to-collection request. It first passes every response to
 * AddToManager.notifyAddResult. On failure it shows an error dialog through the application
 * context, built from the server error when the response carries one.
 */
package com.telteno.mobile.sync.addto;

import android.content.Context;

import com.telteno.mobile.backend.fsio.FsioFailureResponse;
import com.telteno.mobile.backend.fsio.ServerError;
import com.telteno.mobile.backend.request.BackendResponse;
import com.telteno.mobile.backend.request.TransferListener;
import com.telteno.mobile.sync.DialogActivity;
import com.telteno.mobile.sync.ErrorMessages;
import com.telteno.mobile.sync.ItemType;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.util.AppLog;

final class AddToCollectionCallback implements TransferListener {
	AddToCollectionCallback() {
	}

	@Override
	public final void handleResponse(BackendResponse response) {
		AddToManager.notifyAddResult(response);
		if (response.isSuccessful()) {
			AppLog.debug("AddToManager",
					"Successfully added to collection");
		} else {
			AppLog.debug("AddToManager",
					"Failed to add to collection");
			final Context context = SyncApplication.getContext();
			// Only an FsioFailureResponse carries a server error; any other failed response gives
			// null, which is passed on to ErrorMessages as it is.
			final ServerError error = response instanceof FsioFailureResponse
					? ((FsioFailureResponse) response).getServerError() : null;
			String title = context
					.getString(R.string.ERROR_ADD_TO_COLLECTION_FAILED_TITLE);
			String message = ErrorMessages.getServerErrorMessage(context, error, ItemType.COLLECTIONS);
			context.startActivity(DialogActivity.createDialogIntent(context, title, message,
					context.getString(R.string.OK)));
		}
	}
}
