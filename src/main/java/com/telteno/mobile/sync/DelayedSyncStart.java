package com.telteno.mobile.sync;

/**
 * Posted by SyncApplication.scheduleDelayedSync; starts the periodic sync requests and content
 * sync.
 */
final class DelayedSyncStart implements Runnable {
	final SyncApplication application;

	DelayedSyncStart(SyncApplication application) {
		this.application = application;
	}

	@Override
	public final void run() {
		application.startSyncRequest();
		application.startContentSync();
	}
}
