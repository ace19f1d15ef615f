/*
 * Holds the ordered row IDs shown by one list view (a folder, a list's items, collections or
 * collaborations) and hands out media for each index through a ContentMediaHeapCache. startRefresh
 * snapshots the view settings into a WindowRefreshTask on a new thread, which fetches IDs with the
 * static fetch methods and posts a PageUpdateTask to mainHandler. applyIds installs new IDs and
 * clears loadThread. requestRefresh debounces refreshes through delayHandler and RefreshDelayTask.
 * getMediaForPage returns cached media or the placeholder and registers a callback, while
 * loadMediaAt falls back to a direct database read.
 */
package com.telteno.mobile.sync.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.DeviceUtils;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.util.AppLog;
import com.telteno.mobile.sync.util.AppSettings;

import java.util.List;

/**
 * Track stable list of contents.
 * If position in list changes, contents can be reloaded.
 */
@SuppressWarnings("UnusedDeclaration")
public final class CacheWindow
{
	/**
	 * Placeholder returned for out-of-range indexes and for rows that cannot be read, so the two
	 * page methods do not return null.
	 */
	private static final ContentMedia emptyMedia = new ContentMedia("/me/files/", "", null, null, null, "", null, "", null, "", "", 0L, 0L);

	/**
	 * Row IDs in display order; applyIds replaces the whole array.
	 */
	long[]                           ids               = {};
	ContentMedia                     parentFolder      = null;
	final Handler                    mainHandler       = new Handler();
	private final Handler            delayHandler      = new Handler();
	final SQLiteDatabase             database;
	private List                     items;
	/**
	 * Time a refresh last started, or a refresh request arrived while loading; requestRefresh
	 * waits until 2000 ms after it.
	 */
	long                             lastAccessTime    = 0;
	protected int                    position;
	int                              currentIndex      = 0;
	private boolean                  showSources       = false;
	private boolean                  loadEnabled       = true;
	private boolean                  cancelled         = false;
	private String                   titleOverride;
	ContentMedia parentMedia = null;
	private boolean dirty             = false;
	private boolean busy              = false;
	boolean  showCollections    = false;
	boolean  showCollaborations = false;
	private boolean  includeAll        = true;
	boolean  activeFileFound    = false;
	private CollectionFilter filter            = null;
	ContentMediaHeapCache cache;
	WindowListener                   listener;
	/**
	 * Set by startRefresh and cleared by applyIds; while set, the page methods start no new
	 * refresh and requestRefresh pushes lastAccessTime forward.
	 */
	Thread                              loadThread;
	/**
	 * Index of the cache's current media in ids, or -1 when it is not found.
	 */
	private int                   activePosition       = -1;
	private final String windowId;

	/**
	 * Replaces the ID list with freshly loaded IDs and notifies the listener.
	 */
	static void applyIds(CacheWindow window, long[] newIds)
	{
		// Only media already in the cache count, so an active row that is not yet loaded leaves
		// activeFileFound false.
		boolean found = false;
		if (window.cache != null)
		{
			for (int i = 0; i < newIds.length; i++)
			{
				ContentMedia media = window.cache.getMedia(newIds[i]);
				if (media != null && media.isActive())
				{
					found = true;
					break;
				}
			}
		}
		window.activeFileFound = found;
		// ids must be replaced before updateActivePosition, which searches them.
		window.ids = newIds;
		window.updateActivePosition();
		if (window.listener != null)
		{
			window.listener.onWindowUpdated();
		}
		// Clearing loadThread last lets later page requests and requestRefresh start the next
		// refresh.
		window.loadThread = null;
	}

	public CacheWindow(SQLiteDatabase db)
	{
		// cache is always null at this point, so each window gets its own cache over db.
		if (cache == null)
		{
			cache = new ContentMediaHeapCache(db);
		}
		database = db;
		// Object.toString yields the class name, "@" and the hash code in hex, so windowId is that
		// hash, used to tag this window's log lines.
		windowId = this.toString().split("@")[1];
	}

	public final void cancel()
	{
		this.cancelled = true;
	}

	public final void setFilter(CollectionFilter filterParam)
	{
		this.filter = filterParam;
	}

	public final void enableCollections(boolean includeAllDevices)
	{
		this.showCollections = true;
		this.includeAll = includeAllDevices;
		// The cache needs the mode too, since CacheLoadTask picks its query from the cache's own
		// flags.
		cache.requestCollections();
	}

	public final void enableCollaborations()
	{
		this.showCollaborations = true;
		cache.requestCollaborations();
	}

	public final void setParentMedia(ContentMedia media)
	{
		this.parentMedia = media;
		// A non-null parent ID switches the cache to list item queries through searchQuery.
		cache.setQuery(getParentId());
	}

	public final void resetToFolder(ContentMedia parent)
	{
		this.parentFolder = parent;
		this.position = 0;

		// Even with zero delay the refresh runs later on delayHandler, not inside this call.
		scheduleRefresh(0);
	}

	public final int size()
	{
		return ids.length;
	}

	public static long getIdAt(long[] ids, int i)
	{
		// Out-of-range indexes yield 0, which callers treat as no row.
		if (i >= 0 && i < ids.length)
		{
			return ids[i];
		}
		else
		{
			return 0;
		}
	}

	final void startRefresh()
	{
		// A new refresh clears any earlier cancel so its fetches go ahead.
		cancelled = false;
		if (AppSettings.canRefresh())
		{
			getItems().isEmpty();
			final String folderPath;
			boolean showFolders = showSources;
			boolean includeFiles = isLoadEnabled();
			final boolean showCollaborationsRoot = showCollaborations;
			final boolean includeAllDevices = includeAll;
			// These copies fix the settings at start; WindowRefreshTask later compares folderPath,
			// showFolders and includeFiles with the window and drops its result if they changed.
			final int pos = position;
			final String pathId = getParentId();
			final CollectionFilter collectionFilter = this.filter;
			if (parentFolder != null)
			{
				if (showCollections || parentMedia != null)
				{
					AppLog.warning(getTag(), "Parent folder is set while showing collections.");
				}

				if (showCollaborations)
				{
					AppLog.warning(getTag(), "Parent folder is set while showing collaborations.");
				}

				folderPath = getParentPath();
			}
			else
			{
				folderPath = "";
			}

			// loadThread is set before start, so the page methods already see the refresh as
			// running.
			loadThread = new Thread(new WindowRefreshTask(this, showFolders, folderPath, includeFiles, pos, pathId, collectionFilter, showCollections, includeAllDevices, showCollaborationsRoot));

			loadThread.start();
		}
	}

	private String getParentId()
	{
		return parentMedia != null ? parentMedia.id : null;
	}

	static synchronized long[] fetchFolderIds(CacheWindow window, SQLiteDatabase db, String path, boolean showFolders, boolean includeFiles, List allItems, int pos, int offset, String parentId, CollectionFilter collectionFilter)
	{
		// static synchronized locks CacheWindow.class, so ID fetches from all windows run one at a
		// time; after cancel the fetch returns null and nothing is posted.
		if (window.cancelled)
		{
			AppLog.debug("CacheWindow", "CacheWindow query is cancelled. Skip row ID fetch.");
			return null;
		}
		else
		{
			long[] ids;

			//	Fetch child IDs only if it is not fsio list item
			if (parentId == null)
			{
				QueryBuilder query;
				// Without files only folders are queried; with files, showFolders chooses files
				// only or files and folders.
				if (!includeFiles)
				{
					query = new QueryBuilder(QueryType.FOLDER_ROW_ID, allItems);

				}
				else
				{
					if (!showFolders)
					{
						query = new QueryBuilder(QueryType.FILE_ROW_ID, allItems);
					}
					else
					{
						query = new QueryBuilder(QueryType.FILE_AND_FOLDER_ROW_ID, allItems);

					}
				}

				query.setPath(path);
				// parentId is always null on this branch.
				query.setParentId(parentId);

				query.setFilter(collectionFilter);

				// offset is the window's currentIndex as passed in by WindowRefreshTask.
				ids = CloudStatusRegistry.queryRowIds(db, query, pos, offset);
			}
			else
			{
				QueryBuilder query;
				if (showFolders)
				{
					query = new QueryBuilder(QueryType.LIST_FOLDER_ITEM_ID, allItems);

				}
				else
				{
					query = new QueryBuilder(QueryType.LIST_FILE_ITEM_ID, allItems);

				}

				query.setParentId(parentId);
				query.setFilter(collectionFilter);

				// List item queries take only the position, not the offset.
				ids = CloudStatusRegistry.queryListItemIds(db, query, pos);
			}

			return ids;
		}
	}

	static synchronized long[] fetchCollectionIds(CacheWindow window, SQLiteDatabase db, int pos, boolean includeAllDevices, CollectionFilter collectionFilter)
	{
		if (window.cancelled)
		{
			AppLog.debug("CacheWindow", "CacheWindow query is cancelled. Skip ID fetch.");
			return null;
		}
		else
		{
			long startTime = System.currentTimeMillis();
			// Get collection id's to be shown from sqlite db
			long[] ids = CloudStatusRegistry.queryCollectionIds(db, includeAllDevices, collectionFilter);

			long runtime = System.currentTimeMillis() - startTime;
			AppLog.debug("CacheWindow", "Collections ID array fetched for position " + pos + " containing " + ids.length + " files took (ms): " + runtime);

			return ids;
		}
	}

	static synchronized long[] fetchCollaborationIds(CacheWindow window, SQLiteDatabase db, CollectionFilter filter)
	{
		if (window.cancelled)
		{
			AppLog.debug("CacheWindow", "CacheWindow query is cancelled. Skip ID fetch.");
			return null;
		}
		else
		{
			long startTime = System.currentTimeMillis();
			// Get collaboration id's to be shown from sqlite db
			long[] ids = CloudStatusRegistry.queryCollaborationIds(db, filter);

			long runtime = System.currentTimeMillis() - startTime;
			AppLog.debug("CacheWindow", "Collaborations ID array fetched containing " + ids.length + " files took (ms): " + runtime);

			return ids;
		}
	}

	public final void addItems(List list)
	{
		// The first list is kept without copying, so later calls append into the caller's own
		// list.
		if (items == null)
		{
			items = list;
		}
		else
		{
			items.addAll(list);
		}
	}

	final List getItems()
	{
		// Without added items, the device list is the item source.
		return items == null ? DeviceUtils.getDevices() : items;
	}

	public final void setTitle(String title)
	{
		titleOverride = title;
	}

	public final String getTitle(Context ctx)
	{
		String title;
		// An explicit title wins; without items the first matching mode decides, in the order
		// sources, collections, collaborations, parent media, otherwise null.
		if (titleOverride != null)
		{
			title = titleOverride;
		}
		else
		{
			title = "";
			if (items == null)
			{
				if (showSources)
				{
					// A missing or empty device ID, or the devices root, shows the generic sources
					// title.
					if (parentFolder == null || parentFolder.deviceId == null || parentFolder.deviceId.isEmpty() || parentFolder.deviceId.equals("devices"))
					{
						title =  ctx.getResources().getString(R.string.GRIDVIEW_SOURCES_TITLE);
					}
					else
					{
						if (parentFolder.device != null)
						{
							title = parentFolder.device.getName(ctx);
						}
						else
						{
							title = ContentMedia.getDisplayName(ctx, parentFolder);
						}
					}
				}
				else if (showCollections)
				{
					title = ctx.getResources().getString(R.string.COLLECTIONS);
				}
				else if (showCollaborations)
				{
					title = ctx.getResources().getString(R.string.GROUP_SPACES_TITLE_ANDROID);
				}
				else if (parentMedia != null)
				{
					title = parentMedia.name;
				}
				else
				{
					title = null;
				}
			}
			else
			{
				if (items != null && !items.isEmpty())
				{
					title = ((ListItem)items.get(0)).getTitle(ctx);
				}

				// Only the exact title "Web" is swapped for the localized web folder name.
				if (title.equals("Web"))
					title = ctx.getResources().getString(R.string.WEB_DEVICE_FOLDER_NAME_TITLE);

			}
		}
		return title;
	}

	public final void setCurrentIndex(int idx)
	{
		// Only a changed index resizes the cache window, to 100 for index 0 and twice the index
		// otherwise.
		if (currentIndex != idx)
		{
			currentIndex = idx;
			cache.setWindowSize(idx);
		}
	}

	public final void setListener(WindowListener listener)
	{
		this.listener = listener;
	}

	public final void removeListener(WindowListener listener)
	{
		if (this.listener != null && this.listener.equals(listener))
		{
			this.listener = null;
		}
	}

	public final ContentMedia loadMediaAt(int windowIndex)
	{
		ContentMedia media;
		// Synchronous lookup: a cache miss is read straight from the database on the calling
		// thread, and a background refresh starts if none is queued or running.
		this.position = windowIndex;

		long currentId = getIdAt(ids, windowIndex);
		if (currentId == 0)
		{
			media = emptyMedia;
		}
		else
		{
			media = cache.getMedia(currentId);
			if (media == null)
			{
				// Resetting currentIndex makes the next refresh fetch with an offset of 0.
				this.currentIndex = 0;
				if (!hasPendingRefresh() && !isLoadingThread())
				{
					startRefresh();
				}

				// The mode order matches CacheLoadTask: collections, collaborations, plain files
				// without a parent ID, list items otherwise.
				if (showCollections)
				{
					AppLog.debug("CacheWindow", "getFileFromDBById: Fsio list " + currentId);
					media = CloudStatusRegistry.getCollection(currentId, database);
				}
				else if (showCollaborations)
				{
					media = CloudStatusRegistry.getCollaboration(currentId, database);
				}
				else if (getParentId() == null)
				{
					AppLog.debug("CacheWindow", "getFileFromDBById: file " + currentId);
					media = CloudStatusRegistry.getFile(currentId, database);
				}
				else
				{
					AppLog.debug("CacheWindow", "getFileFromDBById: fsio list item mapping " + currentId);
					media = CloudStatusRegistry.getListItem(Long.valueOf(currentId), database);
				}

				if (media == null)
				{
					media = emptyMedia;
				}
				else
				{
					// Only rows actually found are cached; a miss returns the placeholder and is
					// read again on the next call.
					cache.putMedia(currentId, media);
				}
			}
		}
		return media;
	}

	public final ContentMedia getMediaForPage(int windowIndex, MediaCallback requester)
	{
		ContentMedia media;
		// Index 0 moves position only for a one-item list; with five IDs a request for index 0
		// keeps the earlier position.
		if (windowIndex > 0 || ids.length == 1)
		{
			this.position = windowIndex;
		}
		long currentId = getIdAt(ids, windowIndex);
		if (currentId == 0)
		{
			// A missing ID at the current position means the list is stale or empty, so a refresh
			// starts unless one is queued or running.
			if (position == windowIndex)
			{
				currentIndex = 0;
				if (!hasPendingRefresh() && !isLoadingThread())
				{
					startRefresh();
				}
			}
			media = emptyMedia;
		}
		else
		{
			// On a miss the requester is called later through the cache's callback, and the
			// placeholder is shown meanwhile.
			media = cache.getMediaAt(windowIndex, currentId, requester);
			if (media == null)
			{
				media = emptyMedia;
			}
		}
		return media;
	}

	private void scheduleRefresh(long delay)
	{
		// Each call posts a new RefreshDelayTask; requestRefresh checks hasPendingRefresh first to
		// avoid stacking them.
		delayHandler.postDelayed(new RefreshDelayTask(this), delay);
	}

	private boolean hasPendingRefresh()
	{
		// Runnables posted through a Handler travel as messages with what 0, so this reports
		// whether a RefreshDelayTask is still queued.
		return delayHandler.hasMessages(0);
	}

	public final int getActivePosition()
	{
		return activePosition;
	}

	public final void updateActiveMedia(ContentMedia media)
	{
		cache.setCurrentMedia(media);
		updateActivePosition();
	}

	public final ContentMedia getActiveMedia()
	{
		return cache.getCurrentMedia();
	}

	public final void setParentFolder(ContentMedia folder)
	{
		this.parentFolder = folder;
	}

	public final String getParentPath()
	{
		return parentFolder == null ? "" : parentFolder.getPath();
	}

	public final String getCollectionPath()
	{
		return (parentFolder != null && parentFolder.isCollection()) ? parentFolder.getPath() : null;
	}

	public final boolean isShowingCollections()
	{
		return showCollections;
	}

	final void updateActivePosition()
	{
		ContentMedia active = cache.getCurrentMedia();
		if (active != null)
		{
			// Without current media the old activePosition is kept.
			activePosition = findPosition(active);
			if (activePosition == -1)
			{
				AppLog.warning("CacheWindow", "updateActiveFilePosition failed for " + active.name + " array size " + ids.length + " refresh pos " + position);
			}
		}
	}

	public final int findPosition(ContentMedia ci)
	{
		int active = -1;
		if (ci != null)
		{
			long[] check = ids;
			if (check != null)
			{
				// Linear scan that returns the first match.
				for (int i = 0; i < check.length; i++)
				{
					if (check[i] == ci.getRowId())
					{
						active = i;
						break;
					}
				}
			}
		}
		return active;
	}

	public final boolean isShowingSources()
	{
		return showSources;
	}

	public final void setShowSources(boolean showFolders)
	{
		showSources = showFolders;
	}

	protected final boolean isLoadEnabled()
	{
		return loadEnabled;
	}

	public final void disableLoad()
	{
		this.loadEnabled = false;
	}

	public final void setFileIds(long[] ids)
	{
		cache.setFileIds(ids);
	}

	public final void requestRefresh()
	{
		if (isLoadingThread())
		{
			lastAccessTime = System.currentTimeMillis();
		}
		if (!hasPendingRefresh())
		{
			// With lastAccessTime 500 ms ago the refresh runs in 1500 ms; while loading,
			// lastAccessTime was just set, so the delay is the full 2000 ms; an access older than
			// 2 s gives 0.
			long offset = Math.max(this.lastAccessTime + 2000 - System.currentTimeMillis(), 0);
			this.scheduleRefresh(offset);
		}
	}

	public final void updateRefresh(boolean immediateLoading)
	{
		if (immediateLoading)
		{
			// Immediate loading skips both the delay and the running-thread check.
			startRefresh();
		}
		else
		{
			requestRefresh();
		}
	}

	final String getTag()
	{
		return "CacheWindow@" + windowId;
	}

	private boolean isLoadingThread()
	{
		return loadThread != null;
	}
}
