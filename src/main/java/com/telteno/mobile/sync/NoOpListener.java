package com.telteno.mobile.sync;

/**
 * Does nothing on cancel, so the logout spinner has no follow-up action.
 */
final class NoOpListener implements CancelCallback {

	@Override
	public final void onCancelled() {
	}
}
