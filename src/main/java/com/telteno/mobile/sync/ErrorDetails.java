/*
 * An immutable pair of a message and an ErrorCause; being Serializable, it can be put into a
 * Bundle or an Intent extra.
 */
package com.telteno.mobile.sync;

import java.io.Serializable;

/**
 * Message and cause carried by an error report.
 */
public class ErrorDetails implements Serializable {
	private final String message;
	private final ErrorCause cause;

	public ErrorDetails(String message, ErrorCause cause) {
		this.message = message;
		this.cause = cause;
	}

	public final String getMessage() {
		return message;
	}

	public final ErrorCause getCause() {
		return cause;
	}
}
