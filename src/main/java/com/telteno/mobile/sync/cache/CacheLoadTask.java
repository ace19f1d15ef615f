/*
 * Gathers the row IDs that need loading around a list position, reads their media from the
 * database, and hands the result to CacheResultTask through the cache's handler. It shares the
 * cache's pendingIds, pendingCallbacks and mode flags with the callers of ContentMediaHeapCache,
 * and drains pendingCallbacks under the cache's monitor.
 */
package com.telteno.mobile.sync.cache;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class CacheLoadTask implements Runnable
{
	final ContentMediaHeapCache cache;
	final int position;

	CacheLoadTask(ContentMediaHeapCache cache, int position)
	{
		this.cache = cache;
		this.position = position;
	}

	@Override
	public final void run()
	{
		Set pending = new HashSet();

		if (cache.windowSize != -1)
		{
			// With windowSize 100 and position 10, i runs from 0 (clamped) to 59 and stops early
			// at the end of fileIds. A windowSize of -1 skips the scan, so only IDs with waiting
			// callbacks are loaded.
			for (int i = Math.max(position - cache.windowSize / 2, 0); i < position + cache.windowSize / 2 && i < cache.fileIds.length; i++)
			{
				if (i >= 0 && i < cache.fileIds.length)
				{
					long fileId = cache.fileIds[i];
					if (cache.clearAll || (fileId > 0 && cache.contentCache.get(Long.valueOf(fileId)) == null) || cache.pendingIds.contains(fileId))
					{
						pending.add(fileId);
					}
				}
			}
			// Stale IDs inside the window were folded into this batch above, so the set is emptied
			// once scanned.
			cache.pendingIds.clear();
		}

		Set loaded = new HashSet();
		Map callbacks = new HashMap();

		synchronized (cache)
		{
			callbacks.putAll(cache.pendingCallbacks);
			cache.pendingCallbacks.clear();
		}

		// A requester whose ID lies outside the window still gets its row loaded.
		pending.addAll(callbacks.keySet());

		if (pending.size() > 0)
		{
			if (!cache.collectionsRequested && !cache.collaborationsRequested)
			{
				if (cache.searchQuery == null)
				{
					loaded.addAll(CloudStatusRegistry.getFiles(pending, cache.database));
				}
				else
				{
					loaded.addAll(CloudStatusRegistry.getListItems(pending, cache.database));
				}
			}
			else
			{
				if (cache.collectionsRequested)
				{
					loaded.addAll(CloudStatusRegistry.getCollections(pending, cache.database));
				}

				if (cache.collaborationsRequested)
				{
					// Collaborations are loaded in full, not just the pending IDs.
					loaded.addAll(CloudStatusRegistry.getCollaborations(cache.database));
				}
			}
		}

		Set loadedMedia = new HashSet();
		loadedMedia.addAll(loaded);

		cache.handler.post(new CacheResultTask(cache, loadedMedia, callbacks));
	}
}
