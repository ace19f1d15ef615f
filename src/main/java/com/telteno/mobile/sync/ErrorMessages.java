package com.telteno.mobile.sync;

import android.content.Context;

import com.telteno.mobile.backend.fsio.ServerError;

/**
 * User-facing text for the error codes the file service returns.
 */
public final class ErrorMessages {

    private ErrorMessages() {
    }

    /**
     * itemType names the kind of container in the message; null speaks of a folder.
     */
    public static String getErrorMessage(Context context, int code, ItemType itemType) {
        String container = context.getString(itemType == ItemType.COLLABORATIONS
                ? R.string.ERROR_ITEM_TYPE_COLLABORATION : itemType == ItemType.COLLECTIONS
                ? R.string.ERROR_ITEM_TYPE_COLLECTION : R.string.ERROR_ITEM_TYPE_FOLDER);
        switch (code) {
        case 110:
            return context.getString(R.string.ERROR_ITEM_ALREADY_EXISTS, container);
        case 125:
            return context.getString(R.string.ERROR_NO_PERMISSION, container);
        default:
            return context.getString(R.string.ERROR_OPERATION_FAILED);
        }
    }

    /**
     * A response without a server error gets the bad-response message.
     */
    public static String getServerErrorMessage(Context context, ServerError error, ItemType itemType) {
        if (error == null) {
            return context.getString(R.string.ERROR_BAD_SERVER_RESPONSE);
        }
        return getErrorMessage(context, error.getCode(), itemType);
    }
}
