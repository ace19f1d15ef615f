package com.telteno.mobile.sync;

/**
 * A screen could not be shown.
 */
public class NavigationException extends Exception {
	public NavigationException(String message) {
		super(message);
	}

	public NavigationException(String message, Throwable cause) {
		super(message, cause);
	}
}
