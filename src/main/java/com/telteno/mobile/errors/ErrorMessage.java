/*
 * Reads the error class back from a broadcast intent. The extra keys are shared with ErrorReport,
 * which writes them.
 */
package com.telteno.mobile.errors;

import android.content.Intent;

/**
 * An error report read back from the broadcast that carried it.
 */
public class ErrorMessage {
    public static final String ERROR_BROADCAST = "com.telteno.mobile.sync.ERROR_BROADCAST";
    static final String EXTRA_ERROR_CLASS = "com.telteno.mobile.errors.ERROR_CLASS";
    static final String EXTRA_ERROR_DETAILS = "com.telteno.mobile.errors.ERROR_DETAILS";

    private final ErrorClass errorClass;

    public ErrorMessage(Intent intent) {
        final String name = intent.getStringExtra(EXTRA_ERROR_CLASS);
        // A missing class extra gives ERROR_CLASS_NO_CONNECTION; a name that matches no constant
        // makes valueOf throw IllegalArgumentException.
        errorClass = name != null ? ErrorClass.valueOf(name) : ErrorClass.ERROR_CLASS_NO_CONNECTION;
    }

    public ErrorClass getErrorClass() {
        return errorClass;
    }
}
