package com.telteno.mobile.error;

import android.content.Intent;

import com.telteno.mobile.errors.ErrorMessage;

/**
 * An error report received as a broadcast.
 */
public class ErrorBroadcast extends ErrorMessage {

    public ErrorBroadcast(Intent intent) {
        super(intent);
    }
}
