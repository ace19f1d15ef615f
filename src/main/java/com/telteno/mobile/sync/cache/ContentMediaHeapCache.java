/*
 * Keeps loaded media in an LRU map keyed by row ID and loads missing or stale rows in batches
 * around a list position, starting one loader thread at a time. Callers use getMediaAt, load and
 * setFileIds, which record stale IDs in pendingIds and requesters in pendingCallbacks.
 * CacheLoadTask drains these to query the database, and CacheResultTask, posted to handler, stores
 * the results, calls requesters and starts any queued loader.
 */
package com.telteno.mobile.sync.cache;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.support.v4.util.LruCache;

import com.telteno.mobile.backend.fsio.ContentMedia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ContentMediaHeapCache
{
	/**
	 * LruCache's default entry size of one caps this at 2048 media.
	 */
	final LruCache<Long, ContentMedia> contentCache    = new LruCache<Long, ContentMedia>(2048);
	/**
	 * Row IDs marked stale by setFileIds; the next load reloads those inside its window even if
	 * they are cached.
	 */
	final Set                              pendingIds      = Collections.synchronizedSet(new HashSet());
	boolean                                clearAll        = false;
	long[]                       fileIds         = {};
	final Handler    handler         = new Handler();
	boolean        collectionsRequested = false;
	boolean    collaborationsRequested = false;
	final Map pendingCallbacks = new ConcurrentHashMap();
	/**
	 * Number of IDs scanned around the position, half before and half after; -1 disables the scan.
	 */
	int                                      windowSize      = 100;
	private int           lastRequestedPosition;
	final SQLiteDatabase                  database;
	String              searchQuery     = null;
	Thread loaderThread;
	Thread pendingThread;
	ContentMedia currentMedia    = null;

	public ContentMediaHeapCache(SQLiteDatabase database)
	{
		this.database = database;
	}

	public final void setQuery(String query)
	{
		searchQuery = query;
	}

	public final void requestCollections()
	{
		this.collectionsRequested = true;
	}

	public final void requestCollaborations()
	{
		collaborationsRequested = true;
	}

	public final ContentMedia getMedia(long fileId)
	{
		return contentCache.get(Long.valueOf(fileId));
	}

	public final ContentMedia getMediaAt(int position, long fileId, MediaCallback requester)
	{
		ContentMedia media = contentCache.get(Long.valueOf(fileId));
		// A pending ID still returns the cached copy but also registers the requester for the
		// reloaded one.
		if (media == null || pendingIds.contains(fileId))
		{
			addCallback(fileId, requester);
		}

		// With lastRequestedPosition 10 and position 45 the gap is 35, so a load around 45 starts
		// even though the row is cached.
		if (media == null || ((position > 0 || fileIds.length < 2) && Math.abs(lastRequestedPosition - position) > 30))
		{
			startLoader(position);
			lastRequestedPosition = position;
		}

		return media;
	}

	public final ContentMedia getCurrentMedia()
	{
		return currentMedia;
	}

	public final void setCurrentMedia(ContentMedia media)
	{
		currentMedia = media;
	}

	public final void load(long[] fileIds, int position, long fileId, MediaCallback requester)
	{
		this.fileIds = fileIds;
		addCallback(fileId, requester);
		startLoader(position);
	}

	/**
	 * The same requester can be added more than once for one ID and will then be called more than
	 * once. Synchronized with the loader thread's drain of pendingCallbacks.
	 */
	private synchronized void addCallback(Long fileId, MediaCallback requester)
	{
		List pending = (List)pendingCallbacks.get(fileId);
		if (pending == null)
		{
			pending = new ArrayList();
		}
		pending.add(requester);
		// The put stores a newly created list; re-putting an existing one changes nothing.
		pendingCallbacks.put(fileId, pending);
	}

	public final void setWindowSize(int idx)
	{
		if (idx == 0)
		{
			this.windowSize = 100;
		}
		else
		{
			// For example index 25 gives 50, covering 25 rows on each side.
			this.windowSize = idx * 2;
		}
	}

	private void startLoader(int position)
	{
		if (loaderThread == null)
		{
			// While a loader runs, the request waits in pendingThread; a newer request replaces an
			// older queued one, so only the latest position is loaded next.
			loaderThread = new CacheLoader(this, position);
			loaderThread.start();
		}
		else
		{
			pendingThread = new CacheLoader(this, position);
		}
	}

	public final void setFileIds(long[] ids)
	{
		// A running clear, null IDs or an active query turn into a full clear, which also drops
		// the pending IDs.
		if (clearAll || ids == null || searchQuery != null)
		{
			clearAll = true;
			pendingIds.clear();
		}
		else
		{
			for (long id : ids)
			{
				// A -1 entry forces a full clear; IDs added before it are dropped with the rest.
				if (id == -1)
				{
					clearAll = true;
					pendingIds.clear();
					break;
				}
				else
				{
					pendingIds.add(id);
				}
			}
		}
	}

	public final void putMedia(long fileId, ContentMedia media)
	{
		contentCache.put(Long.valueOf(fileId), media);
	}
}
