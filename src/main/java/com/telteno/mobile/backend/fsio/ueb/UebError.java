package com.telteno.mobile.backend.fsio.ueb;

public class UebError {
    private final int code;
    private final String message;

    public UebError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
