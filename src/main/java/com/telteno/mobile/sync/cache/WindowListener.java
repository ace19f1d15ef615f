/*
 * Callback with a single no-argument method, onWindowUpdated.
 */
package com.telteno.mobile.sync.cache;

public interface WindowListener
{
	void onWindowUpdated();
}
