/*
 * Runs a debounced CacheWindow refresh, stamping the access time before it starts.
 */
package com.telteno.mobile.sync.cache;

final class RefreshDelayTask implements Runnable
{
	final CacheWindow window;

	RefreshDelayTask(CacheWindow window)
	{
		this.window = window;
	}

	@Override
	public final void run()
	{
		window.lastAccessTime = System.currentTimeMillis();

		window.startRefresh();
	}
}
