/*
 * Holds the grid's current selection of ContentMedia objects. It keys each object by its id, or by
 * its path when there is no id. Every method that touches the map is synchronized on the instance.
 * getSelectedItems refreshes each entry from the database and falls back to the stored copy.
 */
package com.telteno.mobile.sync.cache;

import android.database.sqlite.SQLiteDatabase;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The selection of the grid, kept by media id in selection order.
 */
public final class SyncHelper
{
	/**
	 * Putting a key that is already present replaces the stored object but keeps its original
	 * place in the order.
	 */
	private final Map<String, ContentMedia> selected = new LinkedHashMap<String, ContentMedia>();

	private static String keyOf(ContentMedia media)
	{
		// Two id-less items with the same path share one key, so selecting one replaces the other.
		return media.id != null ? media.id : media.getPath();
	}

	public final synchronized void setSelected(ContentMedia media, boolean select)
	{
		if (select)
		{
			selected.put(keyOf(media), media);
		}
		else
		{
			selected.remove(keyOf(media));
		}
	}

	public final synchronized boolean isSelected(ContentMedia media)
	{
		// A null argument returns false. setSelected has no such check.
		return media != null && selected.containsKey(keyOf(media));
	}

	public final synchronized void clearSelection()
	{
		selected.clear();
	}

	public final synchronized int getSelectedCount()
	{
		return selected.size();
	}

	/**
	 * Selected folders.
	 */
	public final synchronized int getMediaCount()
	{
		int count = 0;
		for (ContentMedia media : selected.values())
		{
			if (media.isFolder())
			{
				count++;
			}
		}
		return count;
	}

	/**
	 * Selected collections and group spaces.
	 */
	public final synchronized int getVideoCount()
	{
		int count = 0;
		for (ContentMedia media : selected.values())
		{
			if (media.isCollection())
			{
				count++;
			}
		}
		return count;
	}

	/**
	 * The selected items as the cache holds them now; items gone from the cache keep their
	 * selected copy.
	 */
	public final synchronized Set<ContentMedia> getSelectedItems(SQLiteDatabase db)
	{
		Set<ContentMedia> items = new LinkedHashSet<ContentMedia>();
		for (ContentMedia media : selected.values())
		{
			// Collections and id-less items are never looked up and are returned exactly as they
			// were selected.
			ContentMedia current = media.id != null && !media.isCollection() ? CloudStatusRegistry.findMedia(media.id, db) : null;
			items.add(current != null ? current : media);
		}
		return items;
	}

	/**
	 * It is not synchronized itself, but the call takes the lock through getSelectedItems.
	 */
	public final Set<ContentMedia> getSelectedMedia(SQLiteDatabase db)
	{
		return getSelectedItems(db);
	}

	public final synchronized String getSelectionTitle()
	{
		// The selection count fills the string resource's format argument.
		return SyncApplication.getAppContext().getString(R.string.SELECTION_TITLE, selected.size());
	}
}
