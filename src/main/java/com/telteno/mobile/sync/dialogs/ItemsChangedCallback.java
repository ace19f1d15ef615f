/*
 * Sends a request that changes selected items and reacts to its answer. send pairs the request
 * with a callback that carries an error-title string id; on success the actions menu is closed and
 * the journal is asked to update, and on failure an error dialog activity is started. Both paths
 * use the application context rather than an activity.
 */
package com.telteno.mobile.sync.dialogs;

import android.content.Context;

import com.telteno.mobile.backend.fsio.FsioFailureResponse;
import com.telteno.mobile.backend.request.BackendResponse;
import com.telteno.mobile.backend.request.Request;
import com.telteno.mobile.backend.request.TransferListener;
import com.telteno.mobile.sync.DialogActivity;
import com.telteno.mobile.sync.ErrorMessages;
import com.telteno.mobile.sync.MainActivity;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;

/**
 * After a change to the selected items at the server: success closes the actions menu, which
 * clears the selection, and brings the grid up to date; failure shows an error.
 */
final class ItemsChangedCallback implements TransferListener {
    /**
     * String resource id for the failure dialog title, for example ERROR_DELETE_FAILED_TITLE from
     * DeleteItemsReceiver.
     */
    private final int errorTitle;

    /**
     * Private, so instances come only from send.
     */
    private ItemsChangedCallback(int errorTitle) {
        this.errorTitle = errorTitle;
    }

    static void send(Request request, int errorTitle) {
        SyncApplication application = (SyncApplication) SyncApplication.getAppContext();
        application.getFsioClient().send(request, new ItemsChangedCallback(errorTitle));
    }

    @Override
    public void handleResponse(BackendResponse response) {
        SyncApplication application = (SyncApplication) SyncApplication.getAppContext();
        if (response.isSuccessful()) {
            MainActivity.sendActionMenuClose();
            application.getJournal().requestUpdate();
        } else {
            Context context = application;
            // A generic message is used unless the response is an FsioFailureResponse, whose
            // server error is turned into a specific one.
            String message = context.getString(R.string.ERROR_BAD_SERVER_RESPONSE);
            if (response instanceof FsioFailureResponse) {
                message = ErrorMessages.getServerErrorMessage(context,
                        ((FsioFailureResponse) response).getServerError(), null);
            }
            context.startActivity(DialogActivity.createDialogIntent(context,
                    context.getString(errorTitle), message, context.getString(R.string.OK)));
        }
    }
}
