package com.telteno.mobile.sync.cache;

/**
 * Applies freshly fetched ids to a window on its main thread.
 */
final class PageUpdateTask implements Runnable
{
	final CacheWindow window;
	final long[] ids;
	final int position;

	PageUpdateTask(CacheWindow window, long[] ids, int position)
	{
		this.window = window;
		this.ids = ids;
		this.position = position;
	}

	@Override
	public final void run()
	{
		// The heap cache prefetches around the requested position from these ids.
		window.cache.fileIds = ids;
		CacheWindow.applyIds(window, ids);
	}
}
