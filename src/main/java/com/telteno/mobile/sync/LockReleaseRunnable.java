/*
 * Runnable that HardwareLockManager posts with a delay so that its locks are released later.
 */
package com.telteno.mobile.sync;

final class LockReleaseRunnable implements Runnable {
	
	final HardwareLockManager manager;
	LockReleaseRunnable(HardwareLockManager manager) {
		this.manager = manager;
	}

	@Override
	public final void run() {
		manager.releaseLocks();
	}
}
