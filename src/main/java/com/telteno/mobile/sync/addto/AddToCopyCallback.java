/*
 * Handles the backend reply to a copy request in one of two ways. A successful FsioItemsResponse
 * is scanned item by item for failed statuses, and anything else opens an error dialog at once.
 * Afterwards, any item error code found opens one more dialog, with messages worded for
 * collaborations.
 */
package com.telteno.mobile.sync.addto;

import android.content.Context;
import android.content.Intent;

import com.telteno.mobile.backend.fsio.ServerError;
import com.telteno.mobile.backend.fsio.response.BatchResponse;
import com.telteno.mobile.backend.fsio.batch.FsioItem;
import com.telteno.mobile.backend.fsio.batch.FsioItemsResponse;
import com.telteno.mobile.backend.fsio.collaboration.FsioErrorResponse;
import com.telteno.mobile.backend.request.BackendResponse;
import com.telteno.mobile.backend.request.TransferListener;
import com.telteno.mobile.sync.DialogActivity;
import com.telteno.mobile.sync.ErrorMessages;
import com.telteno.mobile.sync.ItemType;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.util.AppLog;

import junit.framework.Assert;

final class AddToCopyCallback implements TransferListener {
	/**
	 * The context passed in is used both to load strings and to start the dialog activity.
	 */
	final Context context;

	AddToCopyCallback(Context context) {
		this.context = context;
	}

	@Override
	public final void handleResponse(BackendResponse response) {
		AddToManager.notifyAddResult(response);
		Integer errorCode = null;
		// Every failed item overwrites errorCode, so the dialog reports the last failing item.
		// Codes 110 and 125 are kept as they are, and any other failure is reported as 101.
		if (response.isSuccessful() && response instanceof FsioItemsResponse) {
			FsioItemsResponse itemsResult = (FsioItemsResponse) response;
			for (int i = 0; i < itemsResult.getItemCount(); i++) {
				final FsioItem item = itemsResult.getItem(i);
				// Every item and its status must be non-null; otherwise Assert throws and the
				// callback stops there.
				Assert.assertNotNull(item);
				final BatchResponse itemStatus = item.getStatus();
				Assert.assertNotNull(itemStatus);
				if (!itemStatus.isSuccess()) {
					if (itemStatus.getCode() == 110 || itemStatus.getCode() == 125) {
						errorCode = itemStatus.getCode();
					} else {
						errorCode = 101;
					}
				}
			}
		} else {
			// Reached for failed responses and also for successful ones of any other type; without
			// a server error the generic bad-response message is shown.
			AppLog.debug("AddToManager", "Failed to copy: " + response.getError().getMessage());
			final ServerError serverError = response instanceof FsioErrorResponse
					? ((FsioErrorResponse) response).getServerError() : null;
			String errorMessage = context.getString(R.string.ERROR_BAD_SERVER_RESPONSE);
			if (serverError != null) {
				errorMessage = ErrorMessages.getErrorMessage(context, serverError.getCode(), ItemType.COLLABORATIONS);
			}
			final Intent intent = DialogActivity.createErrorIntent(context, errorMessage);
			context.startActivity(intent);
		}
		// errorCode is only set in the item loop, so this dialog only appears for item failures.
		// For example, items failing with 125 and then 300 report 101.
		if (errorCode != null) {
			String errorMessage = ErrorMessages.getErrorMessage(context, errorCode, ItemType.COLLABORATIONS);
			final Intent intent = DialogActivity.createErrorIntent(context, errorMessage);
			context.startActivity(intent);
		}
	}

}
