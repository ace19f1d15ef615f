package com.telteno.mobile.sync;

/**
 * What the current network allows the app to transfer.
 */
public enum NetworkAccess {
	ALLOW, RADIO_DISABLED, ROAMING_DISABLED
}
