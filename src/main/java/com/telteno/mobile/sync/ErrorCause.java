package com.telteno.mobile.sync;

/**
 * Why an error was reported.
 */
public enum ErrorCause {
	NO_NETWORK, OUT_OF_DISK_SPACE
}
