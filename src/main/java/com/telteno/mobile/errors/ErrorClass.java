package com.telteno.mobile.errors;

/**
 * The kind of an error report.
 */
public enum ErrorClass {
    ERROR_CLASS_LOGIN_FAILED,
    ERROR_CLASS_CONNECTION_ESTABLISHED,
    ERROR_CLASS_NO_CONNECTION,
    ERROR_CLASS_CLIENT_SIDE_ERROR
}
