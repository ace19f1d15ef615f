package com.telteno.mobile.backend.fsio.response;

/**
 * The outcome of one operation in a batch: a status and, on success, a result object.
 */
public class BatchResponse {
    private final int code;
    private final String message;
    private final Object result;

    public BatchResponse(int code, String message, Object result) {
        this.code = code;
        this.message = message;
        this.result = result;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public boolean isSuccessful() {
        return isSuccess();
    }

    /**
     * @return 0 on success, else the service's error code.
     */
    public int getCode() {
        return code;
    }

    public int getStatusCode() {
        return code;
    }

    public int getErrorCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getErrorMessage() {
        return message;
    }

    public Object getResult() {
        return result;
    }
}
