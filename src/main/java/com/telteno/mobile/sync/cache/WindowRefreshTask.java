package com.telteno.mobile.sync.cache;

import android.database.sqlite.SQLiteDatabase;

import com.telteno.mobile.sync.util.AppLog;

import java.util.List;

final class WindowRefreshTask implements Runnable
{
	final CacheWindow      window;
	final boolean showFolders;
	final String                folderPath;
	final boolean                     includeFiles;
	final int                                                 position;
	final String                                        pathId;
	final CollectionFilter                       filter;
	final boolean          collectionsMode;
	final boolean   collaborationsMode;
	final boolean         rootMode;

	/**
	 * The argument order differs from the field names: includeAllDevices is stored in
	 * collaborationsMode, and showCollaborationsRoot in rootMode.
	 */
	WindowRefreshTask(CacheWindow window, boolean showFolders, String folderPath, boolean isUnit, int pos, String parentId, CollectionFilter filter, boolean showCollections, boolean includeAllDevices, boolean showCollaborationsRoot)
	{
		this.window = window;
		this.showFolders = showFolders;
		this.folderPath = folderPath;
		this.includeFiles = isUnit;
		this.position = pos;
		this.pathId = parentId;
		this.filter = filter;
		collectionsMode = showCollections;
		collaborationsMode = includeAllDevices;
		rootMode = showCollaborationsRoot;
	}

	@Override
	public final void run()
	{
		try
		{
			if (showFolders)
			{
				if (window.showCollections || window.parentMedia != null)
				{
					AppLog.warning(window.getTag(), "Showing folders is set while showing collections.");
				}

				if (window.showCollaborations)
				{
					AppLog.warning(window.getTag(), "Showing folders is set while showing collaborations root.");
				}
			}

			long[] ids = null;
			// Without a parent that has children, IDs come from database queries chosen by mode.
			// Otherwise the parent's child list is tried first.
			if (window.parentFolder == null || !window.parentFolder.hasChildren())
			{
				if (collectionsMode)
				{
					ids = CacheWindow.fetchCollectionIds(window, window.database, position, collaborationsMode, filter);
				}
				else if (rootMode)
				{
					ids = CacheWindow.fetchCollaborationIds(window, window.database, filter);
				}
				else
				{
					//	Get folder contents
					SQLiteDatabase database = window.database;
					String path = folderPath;
					boolean containFolders = showFolders;
					boolean parentIsUnit = includeFiles;
					List allItems = window.getItems();
					int position2 = position;
					int currentIndex = window.currentIndex;
					String pathId2 = pathId;
					window.getCollectionPath();
					ids = CacheWindow.fetchFolderIds(window, database, path, containFolders, parentIsUnit, allItems, position2, currentIndex, pathId2, filter);
				}
			}
			else
			{
				// Expired children fall through to a database fetch.
				if (!window.parentFolder.isChildrenExpired())
				{
					ids = CloudStatusRegistry.getChildIds(window.parentFolder.children);
				}

				if (ids == null)
				{
					ids = CacheWindow.fetchFolderIds(window, window.database, folderPath, showFolders, includeFiles, window.getItems(), position, window.currentIndex, pathId, filter);
				}
				else if (!showFolders)
				{
					ids = null;
				}
			}

			if (ids != null)
			{
				// Drops the result if the window moved to another folder or changed its sources or
				// load flag while the query ran.
				if (!folderPath.equals(window.getParentPath()) || showFolders != window.isShowingSources() || includeFiles != window.isLoadEnabled())
				{
					AppLog.debug(window.getTag(), "Folder not same when refresh started. Do not update.");
				}
				else
				{
					// Applied through mainHandler, which runs on the looper of the thread that
					// created the window.
					window.mainHandler.post(new PageUpdateTask(window, ids, position));
				}
			}
		}
		catch (Exception e)
		{
			// Any failure is logged, and no IDs are applied.
			AppLog.error(window.getTag(), "run failed: " + e);
		}
	}
}
