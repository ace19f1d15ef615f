package com.telteno.mobile.errors;

import android.content.Intent;

import com.telteno.mobile.sync.ErrorDetails;

/**
 * An error report read back from the broadcast that carried it.
 */
public class ErrorMessage {
    public static final String ERROR_BROADCAST = "com.telteno.mobile.sync.ERROR_BROADCAST";
    static final String EXTRA_ERROR_CLASS = "com.telteno.mobile.errors.ERROR_CLASS";
    static final String EXTRA_ERROR_DETAILS = "com.telteno.mobile.errors.ERROR_DETAILS";

    private final ErrorClass errorClass;
    private final ErrorDetails details;

    public ErrorMessage(Intent intent) {
        final String name = intent.getStringExtra(EXTRA_ERROR_CLASS);
        errorClass = name != null ? ErrorClass.valueOf(name) : ErrorClass.ERROR_CLASS_NO_CONNECTION;
        details = (ErrorDetails) intent.getSerializableExtra(EXTRA_ERROR_DETAILS);
    }

    public ErrorClass getErrorClass() {
        return errorClass;
    }

    /**
     * @return the message and cause, or null when the report had none.
     */
    public ErrorDetails getDetails() {
        return details;
    }
}
