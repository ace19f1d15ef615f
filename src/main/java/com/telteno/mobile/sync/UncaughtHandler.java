package com.telteno.mobile.sync;

import com.telteno.mobile.sync.util.AppLog;

/**
 * Logs a crash with the device it happened on, then hands it to the previous handler.
 */
final class UncaughtHandler implements Thread.UncaughtExceptionHandler {
	private final String deviceId;
	private final Thread.UncaughtExceptionHandler previous;

	UncaughtHandler(String deviceId, Thread.UncaughtExceptionHandler previous) {
		this.deviceId = deviceId;
		this.previous = previous;
	}

	@Override
	public final void uncaughtException(Thread thread, Throwable throwable) {
		AppLog.error("UncaughtHandler", "Uncaught exception on device " + deviceId + " in thread "
				+ thread.getName(), throwable);
		if (previous != null) {
			previous.uncaughtException(thread, throwable);
		}
	}
}
