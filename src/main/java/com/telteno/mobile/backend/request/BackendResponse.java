package com.telteno.mobile.backend.request;

/**
 * The outcome of a back-end call, as handed to a {@link TransferListener}.
 */
public abstract class BackendResponse {

    public abstract boolean isSuccessful();

    public final boolean isSuccess() {
        return isSuccessful();
    }

    /**
     * @return what made the call fail, or null after a success.
     */
    public abstract Exception getError();
}
