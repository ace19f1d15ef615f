/*
 * Runs on CacheWindow's load thread to fetch row IDs for the settings captured by startRefresh,
 * then posts them with the position to mainHandler as a PageUpdateTask. The ID source depends on
 * the mode and on whether parentFolder already holds unexpired children. Results are dropped when
 * a fetch was cancelled, when children-based IDs arrive without showFolders, or when the window's
 * path or flags changed during the fetch.
 */
package com.telteno.mobile.sync.cache;

import com.telteno.mobile.sync.util.AppLog;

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
	final boolean   includeAllDevices;
	final boolean         showCollaborationsRoot;

	WindowRefreshTask(CacheWindow window, boolean showFolders, String folderPath, boolean includeFiles, int position, String pathId, CollectionFilter filter, boolean showCollections, boolean includeAllDevices, boolean showCollaborationsRoot)
	{
		this.window = window;
		this.showFolders = showFolders;
		this.folderPath = folderPath;
		this.includeFiles = includeFiles;
		this.position = position;
		this.pathId = pathId;
		this.filter = filter;
		collectionsMode = showCollections;
		this.includeAllDevices = includeAllDevices;
		this.showCollaborationsRoot = showCollaborationsRoot;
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
			// parentFolder is read live here, not from the snapshot.
			if (window.parentFolder == null || !window.parentFolder.hasChildren())
			{
				if (collectionsMode)
				{
					ids = CacheWindow.fetchCollectionIds(window, window.database, position, includeAllDevices, filter);
				}
				else if (showCollaborationsRoot)
				{
					ids = CacheWindow.fetchCollaborationIds(window, window.database, filter);
				}
				else
				{
					//	Get folder contents
					ids = CacheWindow.fetchFolderIds(window, window.database, folderPath, showFolders, includeFiles, window.getItems(), position, window.currentIndex, pathId, filter);
				}
			}
			else
			{
				if (!window.parentFolder.isChildrenExpired())
				{
					// Unexpired children give IDs without a database query.
					ids = CloudStatusRegistry.getChildIds(window.parentFolder.children);
				}

				if (ids == null)
				{
					ids = CacheWindow.fetchFolderIds(window, window.database, folderPath, showFolders, includeFiles, window.getItems(), position, window.currentIndex, pathId, filter);
				}
				else if (!showFolders)
				{
					// Children-based IDs are used only with showFolders; otherwise this refresh
					// posts nothing.
					ids = null;
				}
			}

			if (ids != null)
			{
				// Changed settings mean the IDs belong to an older view, so they are logged and
				// dropped.
				if (!folderPath.equals(window.getParentPath()) || showFolders != window.isShowingSources() || includeFiles != window.isLoadEnabled())
				{
					AppLog.debug(window.getTag(), "Folder not same when refresh started. Do not update.");
				}
				else
				{
					window.mainHandler.post(new PageUpdateTask(window, ids, position));
				}
			}
		}
		catch (Exception e)
		{
			// A failure is only logged and nothing is posted, so the window keeps its current IDs.
			AppLog.error(window.getTag(), "run failed: " + e);
		}
	}
}
