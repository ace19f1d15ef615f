package com.telteno.billing.v3;

/**
 * Outcome of a billing step: 0 is success; -1003 verification failed, -1005 cancelled by the user,
 * -1011 an unexpected answer.
 */
public class IabResult {

    public int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response " + response + ")";
    }
}
