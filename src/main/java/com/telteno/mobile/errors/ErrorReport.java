/*
 * Adds the writing side to ErrorMessage: createIntent stores the class under its constant name,
 * which ErrorMessage turns back with valueOf, and puts the details alongside it.
 */
package com.telteno.mobile.errors;

import android.content.Intent;

import com.telteno.mobile.sync.ErrorDetails;

/**
 * An error report; {@link #createIntent} builds the broadcast that carries one.
 */
public class ErrorReport extends ErrorMessage {

    public ErrorReport(Intent intent) {
        super(intent);
    }

    public static Intent createIntent(ErrorClass errorClass, ErrorDetails details) {
        final Intent intent = new Intent(ERROR_BROADCAST);
        intent.putExtra(EXTRA_ERROR_CLASS, errorClass.name());
        intent.putExtra(EXTRA_ERROR_DETAILS, details);
        return intent;
    }
}
