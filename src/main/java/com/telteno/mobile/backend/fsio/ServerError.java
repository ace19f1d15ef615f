package com.telteno.mobile.backend.fsio;

import java.io.Serializable;

/**
 * The error the file service answered with: a code and a message.
 */
public class ServerError implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int code;
    private final String message;

    public ServerError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "ServerError[" + code + " " + message + "]";
    }
}
