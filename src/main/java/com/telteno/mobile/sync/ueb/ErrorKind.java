/*
 * Failure categories that UebNotifier.handleError maps to retry handlers; NONE is ignored.
 */
package com.telteno.mobile.sync.ueb;

/** Various error kind
 *
 */
public enum ErrorKind
{
    ERROR_TIME_TO_LIVE_EXCEEDED, ERROR_CONNECTION_TERMINATED, ERROR_CANNOT_CONNECT, ERROR_MESSAGE_RECEIVED, ERROR_INTERNAL_SERVER_ERROR, NONE;

    private ErrorKind()
    {
    }
}
