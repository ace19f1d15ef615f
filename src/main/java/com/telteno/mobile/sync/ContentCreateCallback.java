/*
 * Handles the backend response to a folder, collection or group-space creation. On success it asks
 * the journal for an update and reloads the controller's grid. On failure it opens a dialog with
 * the given error title.
 */
package com.telteno.mobile.sync;

import android.content.Context;

import com.telteno.mobile.backend.fsio.FsioFailureResponse;
import com.telteno.mobile.backend.request.BackendResponse;
import com.telteno.mobile.backend.request.TransferListener;
import com.telteno.mobile.sync.util.AppLog;

/**
 * Outcome of creating a folder, collection or group space: success reloads the grid, failure
 * shows the server's reason.
 */
final class ContentCreateCallback implements TransferListener {
    final ActionsMenuController controller;
    final ItemType itemType;
    final int errorTitle;

    ContentCreateCallback(ActionsMenuController controller, ItemType itemType, int errorTitle) {
        this.controller = controller;
        this.itemType = itemType;
        this.errorTitle = errorTitle;
    }

    @Override
    public final void handleResponse(BackendResponse response) {
        SyncApplication application = (SyncApplication) SyncApplication.getAppContext();
        // The journal update is requested before the grid reloads.
        if (response.isSuccessful()) {
            AppLog.debug("ActionsMenuConfig", "created");
            application.getJournal().requestUpdate();
            controller.reloadGrid();
        } else {
            Context context = application;
            // The generic bad-response text is the fallback. It is replaced only when the response
            // is an FsioFailureResponse, whose server error is turned into text for this item
            // type.
            String message = context.getString(R.string.ERROR_BAD_SERVER_RESPONSE);
            if (response instanceof FsioFailureResponse) {
                message = ErrorMessages.getServerErrorMessage(context,
                        ((FsioFailureResponse) response).getServerError(), itemType);
            }
            // The dialog starts from the application context, which needs a new task; the intent
            // from DialogActivity already has FLAG_ACTIVITY_NEW_TASK.
            context.startActivity(DialogActivity.createDialogIntent(context,
                    context.getString(errorTitle), message, context.getString(R.string.OK)));
        }
    }
}
