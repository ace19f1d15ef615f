package com.telteno.mobile.sync.cache;

/**
 * Loader thread of the heap cache; runs one CacheLoadTask.
 */
final class CacheLoader extends Thread
{
	CacheLoader(ContentMediaHeapCache cache, int position)
	{
		super(new CacheLoadTask(cache, position), "CacheLoader");
	}
}
