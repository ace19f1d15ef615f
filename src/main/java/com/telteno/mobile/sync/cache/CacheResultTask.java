/*
 * Applies a finished load on the cache handler's thread. It evicts everything first if a full
 * clear was requested, stores each loaded media by row ID, then calls the drained callbacks, and
 * finally starts the queued loader if one is waiting. Callbacks whose ID produced no media are
 * dropped without being called.
 */
package com.telteno.mobile.sync.cache;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.util.AppLog;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class CacheResultTask implements Runnable
{
	final ContentMediaHeapCache cache;
	final Set                              loadedMedia;
	final Map          callbacks;

	CacheResultTask(ContentMediaHeapCache cache, Set loadedMedia, Map callbacks)
	{
		this.cache = cache;
		this.loadedMedia = loadedMedia;
		this.callbacks = callbacks;
	}

	@Override
	public final void run()
	{
		Iterator iterator;

		// Eviction runs before the puts, so the rows just loaded survive the clear.
		if (cache.clearAll)
		{
			cache.clearAll = false;
			cache.contentCache.evictAll();
			AppLog.debug("ContentMediaHeapCache", "Clearing ContentMedia cache.");
		}

		iterator = loadedMedia.iterator();
		ContentMedia media;
		while (iterator.hasNext())
		{
			media = (ContentMedia)iterator.next();
			if (media != null)
			{
				cache.contentCache.put(Long.valueOf(media.getRowId()), media);
				// Keeps the active item pointing at the freshly loaded object for the same row.
				if (cache.currentMedia != null && cache.currentMedia.getRowId() == media.getRowId())
				{
					cache.currentMedia = media;
				}
			}
		}

		iterator = loadedMedia.iterator();
		List mediaCallbacks;
		while (iterator.hasNext())
		{
			media = (ContentMedia)iterator.next();
			if (media != null)
			{
				mediaCallbacks = (List)callbacks.get(Long.valueOf(media.getRowId()));
				if (mediaCallbacks != null)
				{
					Iterator iterator2 = mediaCallbacks.iterator();
					while (iterator2.hasNext())
					{
						((MediaCallback)iterator2.next()).onMediaLoaded(media);
					}
				}
			}
		}

		// Clearing loaderThread and promoting pendingThread keeps one loader running at a time;
		// the next startLoader either starts a new one or queues behind this one.
		cache.loaderThread = null;
		if (cache.pendingThread != null)
		{
			cache.loaderThread = cache.pendingThread;
			cache.pendingThread = null;
			cache.loaderThread.start();
		}
	}
}
