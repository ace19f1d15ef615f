package com.telteno.mobile.backend.fsio;

import com.telteno.mobile.backend.request.Request;
import com.telteno.mobile.sync.maintenance.WriteAccessState;
import com.telteno.mobile.sync.util.AppLog;

import org.json.JSONObject;

/**
 * A call to the file service. When the service refuses it, the answer's body
 * {"error":{"code":n,"message":"..."}} is kept and read through {@link #getServerError()}.
 */
public abstract class FsioFailureResponse extends Request {
    public static final int ERROR_OPERATION_FAILED = 101;
    public static final int ERROR_NOT_SIGNED_IN = 102;
    public static final int ERROR_BAD_CREDENTIALS = 103;
    public static final int ERROR_SUBSCRIPTION_EXPIRED = 104;
    public static final int ERROR_READ_ONLY = 107;
    public static final int ERROR_ALREADY_EXISTS = 110;
    public static final int ERROR_NO_PERMISSION = 125;

    /**
     * @return the service's reason for refusing the call, or null when it did not refuse it.
     */
    public ServerError getServerError() {
        final JSONObject body = getErrorBody();
        final JSONObject error = body != null ? body.optJSONObject("error") : null;
        if (error == null) {
            return null;
        }
        return new ServerError(error.optInt("code", ERROR_OPERATION_FAILED), error.optString("message", null));
    }

    public String getFailureReason() {
        final ServerError error = getServerError();
        if (error != null && error.getMessage() != null) {
            return error.getMessage();
        }
        final Exception e = getException();
        return e != null ? e.getMessage() : null;
    }

    /**
     * The reaction every refusal with this code calls for, wherever it arrives.
     */
    public static void handleError(int code) {
        AppLog.debug("FsioFailureResponse", "server error " + code);
        if (code == ERROR_READ_ONLY && WriteAccessState.isWriteAccess()) {
            WriteAccessState.setWriteAccess(false);
        }
    }

    public static void handleErrorCode(int code) {
        handleError(code);
    }
}
