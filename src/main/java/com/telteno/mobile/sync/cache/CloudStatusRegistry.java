/*
 * Keeps the SQLite cache of cloud state in the media, list, list_item, collaboration, participant,
 * device and offline tables. Read methods turn rows into ContentMedia or CloudSource objects
 * through readMedia, queryContainers and querySources. Journal writes apply Create, Update and
 * Rename entries plus separate deletions inside the caller's transaction, and record what they
 * touched in the static changedPaths set and four change flags. After the commit the notify
 * methods add more keys, and notifyThumbnailChanges, called last, turns the collected changes into
 * one cache-changed broadcast and resets them.
 */
package com.telteno.mobile.sync.cache;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telteno.mobile.backend.fsio.CloudModels.CloudSource;
import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.MediaMetadata;
import com.telteno.mobile.backend.fsio.MediaType;
import com.telteno.mobile.backend.fsio.journal.FsioJournalEntry;
import com.telteno.mobile.backend.fsio.journal.FsioJournalOperation;
import com.telteno.mobile.sync.DeviceUtils;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.journal.JournalRange;
import com.telteno.mobile.sync.thumbnail.CoverArtLoader;
import com.telteno.mobile.sync.util.AppLog;
import com.telteno.mobile.sync.util.AppSettings;
import com.telteno.mobile.sync.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads and writes the local cache of the cloud (see MainDatabaseHelper). Journal writes run in
 * the caller's transaction; the cache-changed broadcast goes out after the commit.
 */
public final class CloudStatusRegistry
{
	private static final String TAG = "CloudStatusRegistry";

	/**
	 * Broadcast sent by sendChanges; EXTRA_ROWS carries a long[] of media row ids and the other
	 * three extras are added, as true, only when that kind of data changed.
	 */
	public static final String ACTION_CACHE_CHANGED = "sync.action.cache.changed";
	public static final String EXTRA_ROWS = "sync.extra.cache.changed.rows";
	public static final String EXTRA_DEVICES = "sync.extra.cache.changed.devices";
	public static final String EXTRA_LISTS = "sync.extra.cache.changed.fsiolists";
	public static final String EXTRA_COLLABORATIONS = "sync.extra.cache.changed.fsiocollaborations";

	/**
	 * readMedia reads these by position 0 to 27, so the order here and there must match; index 15
	 * is the offline state, 0 when the media has no offline row.
	 */
	private static final String MEDIA_COLUMNS = "media._id, media.id, media.key, media.path, media.name, media.extension, media.contentType, "
			+ "media.size, media.modified, media.revision, media.versionId, media.uri, media.sourceId, media.deviceId, media.devicePath, "
			+ "IFNULL((SELECT offline.state FROM offline WHERE offline.id = media.id), 0), media.starred, media.shared, media.hidden, "
			+ "media.metadataVersion, media.thumbnail, media.preview, media.title, media.artist, media.album, media.resolution, "
			+ "media.duration, media.coverArtSize";

	/**
	 * writeMedia treats the first segment below this root as the device folder, e.g.
	 * "/me/files/devices/abc/photos/x.jpg" gives "/me/files/devices/abc".
	 */
	private static final String DEVICES_ROOT = "/me/files/devices/";
	private static final String COLLABORATIONS_ROOT = "/collaborations/";

	/**
	 * Passed to QueryBuilder.buildQuery by queryRowIds and queryListItemIds; it is static, so it
	 * holds for every caller.
	 */
	private static boolean showHiddenFiles = false;

	/**
	 * Changes written since the last broadcast.
	 */
	private static final Set<String> changedPaths = new HashSet<String>();
	/**
	 * Set by the table writers and deleters, then read and reset to false by sendChanges.
	 */
	private static boolean devicesChanged;
	private static boolean listsChanged;
	private static boolean collaborationsChanged;
	private static boolean rowsRemoved;

	private CloudStatusRegistry()
	{
	}

	public static boolean isShowingHiddenFiles()
	{
		return showHiddenFiles;
	}

	public static void setShowHiddenFiles(boolean show)
	{
		showHiddenFiles = show;
	}

	// ---- id queries

	public static long[] queryRowIds(SQLiteDatabase db, QueryBuilder query, int pos, int offset)
	{
		return queryIds(db, query.buildQuery(showHiddenFiles), query.buildArguments());
	}

	public static long[] queryListItemIds(SQLiteDatabase db, QueryBuilder query, int pos)
	{
		return queryIds(db, query.buildQuery(showHiddenFiles), query.buildArguments());
	}

	/**
	 * Without includeAllDevices only the collections of no device or of this device are listed.
	 */
	public static long[] queryCollectionIds(SQLiteDatabase db, boolean includeAllDevices, CollectionFilter filter)
	{
		// The order clause is built once and used for both the all-devices and the filtered query.
		String order = orderOf(filter, "list.");
		if (includeAllDevices)
		{
			return queryIds(db, "SELECT list._id FROM list ORDER BY " + order, null);
		}
		// Collections with a null deviceId are shared ones and are listed for every device.
		return queryIds(db, "SELECT list._id FROM list WHERE list.deviceId IS NULL OR list.deviceId = ? ORDER BY " + order,
				new String[] { AppSettings.getDeviceId() });
	}

	public static long[] queryCollaborationIds(SQLiteDatabase db, CollectionFilter filter)
	{
		return queryIds(db, "SELECT collaboration._id FROM collaboration ORDER BY " + orderOf(filter, "collaboration."), null);
	}

	private static String orderOf(CollectionFilter filter, String table)
	{
		// A null filter sorts by name ascending. Only "created" and "modified" are used as
		// columns; any other column sorts by name without case. The row id in the same direction
		// breaks ties, e.g. "list.modified DESC, list._id DESC".
		CollectionFilter order = filter == null ? CollectionFilter.FILE_NAME_ASC : filter;
		String column;
		if (order.getColumn().equals("created") || order.getColumn().equals("modified"))
		{
			column = table + order.getColumn();
		}
		else
		{
			column = table + "name COLLATE NOCASE";
		}
		String direction = order.isAscending() ? " ASC" : " DESC";
		return column + direction + ", " + table + "_id" + direction;
	}

	private static long[] queryIds(SQLiteDatabase db, String sql, String[] args)
	{
		Cursor cursor = db.rawQuery(sql, args);
		try
		{
			// The array is sized from the cursor's count and filled in cursor order, so the ids
			// keep the query's ORDER BY.
			long[] ids = new long[cursor.getCount()];
			int i = 0;
			while (cursor.moveToNext())
			{
				ids[i++] = cursor.getLong(0);
			}
			return ids;
		}
		finally
		{
			cursor.close();
		}
	}

	/**
	 * Row ids of the in-memory children, or null when they are not known.
	 */
	public static long[] getChildIds(List children)
	{
		if (children == null)
		{
			return null;
		}
		long[] ids = new long[children.size()];
		for (int i = 0; i < ids.length; i++)
		{
			ids[i] = ((ContentMedia) children.get(i)).getRowId();
			// A child with no cached row makes the whole result null, so callers never get a
			// partial list of ids.
			if (ids[i] <= 0)
			{
				return null;
			}
		}
		return ids;
	}

	// ---- row fetches

	public static ContentMedia getFile(long rowId, SQLiteDatabase db)
	{
		return first(queryMedia(db, "SELECT " + MEDIA_COLUMNS + " FROM media WHERE media._id = ?", new String[] { String.valueOf(rowId) }));
	}

	public static Collection<ContentMedia> getFiles(Set rowIds, SQLiteDatabase db)
	{
		// marks gives one placeholder per id and toArgs the ids as strings, in the set's iteration
		// order.
		return queryMedia(db, "SELECT " + MEDIA_COLUMNS + " FROM media WHERE media._id IN (" + marks(rowIds.size()) + ")", toArgs(rowIds));
	}

	/**
	 * A collection item: its media, with the row id and collection path of the list item.
	 */
	public static ContentMedia getListItem(Long rowId, SQLiteDatabase db)
	{
		// The returned item carries the list_item row id, not the media row id, so row lookups go
		// back to list_item.
		return first(queryListItems(db, "list_item._id = ?", new String[] { String.valueOf(rowId) }));
	}

	public static Collection<ContentMedia> getListItems(Set rowIds, SQLiteDatabase db)
	{
		return queryListItems(db, "list_item._id IN (" + marks(rowIds.size()) + ")", toArgs(rowIds));
	}

	private static List<ContentMedia> queryListItems(SQLiteDatabase db, String where, String[] args)
	{
		List<ContentMedia> items = new ArrayList<ContentMedia>();
		// Inner joins return only items whose media and list are both cached; the list_item id and
		// list path are appended after MEDIA_COLUMNS.
		Cursor cursor = db.rawQuery("SELECT " + MEDIA_COLUMNS + ", list_item._id, list.path FROM list_item JOIN media ON media.id = list_item.media_id "
				+ "JOIN list ON list.id = list_item.list_id WHERE " + where, args);
		try
		{
			// The two appended columns are the last two of the row.
			int rowColumn = cursor.getColumnCount() - 2;
			while (cursor.moveToNext())
			{
				ContentMedia media = readMedia(cursor);
				media.rowId = cursor.getLong(rowColumn);
				media.collectionPath = cursor.getString(rowColumn + 1);
				items.add(media);
			}
		}
		finally
		{
			cursor.close();
		}
		return items;
	}

	public static ContentMedia getCollection(long rowId, SQLiteDatabase db)
	{
		return first(queryLists(db, "_id = ?", new String[] { String.valueOf(rowId) }));
	}

	public static Collection<ContentMedia> getCollections(Set rowIds, SQLiteDatabase db)
	{
		return queryLists(db, "_id IN (" + marks(rowIds.size()) + ")", toArgs(rowIds));
	}

	public static ContentMedia findCollection(String id, SQLiteDatabase db)
	{
		return first(queryLists(db, "id = ?", new String[] { id }));
	}

	private static List<ContentMedia> queryLists(SQLiteDatabase db, String where, String[] args)
	{
		return queryContainers(db, "SELECT _id, id, path, name, modified FROM list WHERE " + where, args, MediaType.FSIO_LIST);
	}

	public static List<ContentMedia> getCollections(SQLiteDatabase db)
	{
		// The "1" matches every row, so the helper's WHERE clause can carry only the ORDER BY.
		return queryLists(db, "1 ORDER BY name COLLATE NOCASE", null);
	}

	public static List<ContentMedia> getCollaborations(SQLiteDatabase db)
	{
		return queryContainers(db, "SELECT _id, id, path, name, modified FROM collaboration", null, MediaType.FSIO_COLLABORATION);
	}

	public static ContentMedia getCollaboration(long rowId, SQLiteDatabase db)
	{
		return first(queryContainers(db, "SELECT _id, id, path, name, modified FROM collaboration WHERE _id = ?",
				new String[] { String.valueOf(rowId) }, MediaType.FSIO_COLLABORATION));
	}

	/**
	 * A group space by its id or by its path "/collaborations/<id>".
	 */
	public static ContentMedia findCollaboration(SQLiteDatabase db, String idOrPath)
	{
		// The same argument is compared with both id and path, so either form finds the group
		// space.
		return first(queryContainers(db, "SELECT _id, id, path, name, modified FROM collaboration WHERE id = ? OR path = ?",
				new String[] { idOrPath, idOrPath }, MediaType.FSIO_COLLABORATION));
	}

	private static List<ContentMedia> queryContainers(SQLiteDatabase db, String sql, String[] args, MediaType type)
	{
		List<ContentMedia> items = new ArrayList<ContentMedia>();
		Cursor cursor = db.rawQuery(sql, args);
		try
		{
			while (cursor.moveToNext())
			{
				ContentMedia media = new ContentMedia();
				media.rowId = cursor.getLong(0);
				media.id = cursor.getString(1);
				media.path = cursor.getString(2);
				// Containers use their path as key, take their date from the modified column and
				// get an empty extension.
				media.key = media.path;
				media.name = cursor.getString(3);
				media.date = new Date(cursor.getLong(4));
				media.mediaType = type;
				media.extension = "";
				items.add(media);
			}
		}
		finally
		{
			cursor.close();
		}
		return items;
	}

	/**
	 * Media with the given offline state (1 wanted offline, 2 copy kept).
	 */
	public static List<ContentMedia> getMediaWithState(int state, SQLiteDatabase db)
	{
		return queryMedia(db, "SELECT " + MEDIA_COLUMNS + " FROM media WHERE media.id IN (SELECT id FROM offline WHERE state = ?)",
				new String[] { String.valueOf(state) });
	}

	/**
	 * The images, videos and audio under a path prefix: the media that carry metadata.
	 */
	public static List<ContentMedia> getMediaWithMetadata(String pathPrefix, SQLiteDatabase db)
	{
		// Compares the first length characters with the prefix instead of using LIKE, so "%" or
		// "_" in a path match only themselves; e.g. "/me/files/photos" is bound as length 16.
		return queryMedia(db, "SELECT " + MEDIA_COLUMNS + " FROM media WHERE substr(media.path, 1, ?) = ? AND media.contentType IN (?, ?, ?)",
				new String[] { String.valueOf(pathPrefix.length()), pathPrefix, String.valueOf(MediaType.MEDIA_IMAGE.getValue()),
						String.valueOf(MediaType.MEDIA_VIDEO.getValue()), String.valueOf(MediaType.MEDIA_AUDIO.getValue()) });
	}

	// ---- lookups

	/**
	 * Looks a media up by path when the argument starts with "/", otherwise by its cloud id.
	 */
	public static ContentMedia findMedia(String idOrPath, SQLiteDatabase db)
	{
		if (idOrPath == null)
		{
			return null;
		}
		// An argument starting with "/" is taken as a path; anything else as a cloud id.
		String column = idOrPath.startsWith("/") ? "media.path" : "media.id";
		ContentMedia media = first(queryMedia(db, "SELECT " + MEDIA_COLUMNS + " FROM media WHERE " + column + " = ?", new String[] { idOrPath }));
		// A group space is found by its id as well.
		return media != null || idOrPath.startsWith("/") ? media : findCollaboration(db, idOrPath);
	}

	public static ContentMedia findFolder(SQLiteDatabase db, String id)
	{
		return first(queryMedia(db, "SELECT " + MEDIA_COLUMNS + " FROM media WHERE media.id = ? AND media.contentType = ?",
				new String[] { id, String.valueOf(MediaType.FOLDER.getValue()) }));
	}

	/**
	 * The cached parent of a path, or the path up to its last "/" when the path is not cached.
	 */
	public static String getParentPath(String path, SQLiteDatabase db)
	{
		// The parent_path column of a cached row wins; parentOf only covers paths with no row.
		Cursor cursor = db.rawQuery("SELECT parent_path FROM media WHERE path = ?", new String[] { path });
		try
		{
			if (cursor.moveToFirst())
			{
				return cursor.getString(0);
			}
		}
		finally
		{
			cursor.close();
		}
		return parentOf(path);
	}

	public static CloudSource findDeviceById(String id, SQLiteDatabase db)
	{
		return first(querySources(db, "id = ?", new String[] { id }));
	}

	/**
	 * The folder may be given with or without its leading "/" and as a name or a full path.
	 */
	public static CloudSource findDeviceByFolder(String folder, SQLiteDatabase db)
	{
		if (folder == null)
		{
			return null;
		}
		// "abc" and "/abc" both become path "/abc" and name "abc", matching folder "/abc" or
		// "/me/files/devices/abc".
		String path = folder.startsWith("/") ? folder : "/" + folder;
		String name = path.substring(path.lastIndexOf('/') + 1);
		return first(querySources(db, "folder = ? OR folder = ?", new String[] { path, DEVICES_ROOT + name }));
	}

	/**
	 * The device whose folder is the given device path.
	 */
	public static CloudSource getDevice(String devicePath)
	{
		if (devicePath == null)
		{
			return null;
		}
		// Uses the application's main database rather than a caller's handle, as getSource does
		// too.
		return first(querySources(appDatabase(), "folder = ?", new String[] { devicePath }));
	}

	public static CloudSource getSource(String sourceId)
	{
		if (sourceId == null)
		{
			return null;
		}
		return first(querySources(appDatabase(), "id = ?", new String[] { sourceId }));
	}

	/**
	 * Every enabled device, by name.
	 */
	public static List<CloudSource> getDevices(SQLiteDatabase db)
	{
		return querySources(db, "enabled = 1 ORDER BY name COLLATE NOCASE", null);
	}

	private static List<CloudSource> querySources(SQLiteDatabase db, String where, String[] args)
	{
		List<CloudSource> sources = new ArrayList<CloudSource>();
		// Column 6 is the cloud id of the device's folder, null when that folder has no cached
		// row.
		Cursor cursor = db.rawQuery("SELECT device.id, device.name, device.folder, device.type, device.enabled, device.synced, "
				+ "(SELECT media.id FROM media WHERE media.path = device.folder) FROM device WHERE " + where, args);
		try
		{
			while (cursor.moveToNext())
			{
				sources.add(new CloudSource(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(6),
						cursor.getString(3), cursor.getInt(4) != 0, cursor.getInt(5) != 0));
			}
		}
		finally
		{
			cursor.close();
		}
		return sources;
	}

	// ---- journal writes

	/**
	 * Creates and updates rows, and moves renamed paths. Deletions are applied before this by the
	 * journal writer. The key sets get the paths of changed images, videos and other files, and
	 * of the items whose thumbnail is stale.
	 */
	public static void applyJournalEntries(List entries, SQLiteDatabase db, Set imageKeys, Set videoKeys, Set documentKeys, Set thumbnailKeys)
	{
		// A list names its items by path, so the lists go after the media of the batch.
		List ordered = new ArrayList();
		// Partitioning keeps the original order within the media and within the lists.
		List lists = new ArrayList();
		for (Object item : entries)
		{
			(((FsioJournalEntry) item).type == MediaType.FSIO_LIST ? lists : ordered).add(item);
		}
		ordered.addAll(lists);
		for (Object item : ordered)
		{
			FsioJournalEntry entry = (FsioJournalEntry) item;
			FsioJournalOperation operation = entry.getOperation();
			// Only Create, Update and Rename are handled here; any other operation is passed over.
			if (operation == FsioJournalOperation.Create || operation == FsioJournalOperation.Update)
			{
				if (entry.type == MediaType.DEVICE)
				{
					writeDevice(entry, db);
				}
				else if (entry.type == MediaType.FSIO_LIST)
				{
					writeList(entry, db);
				}
				else if (entry.type == MediaType.FSIO_COLLABORATION)
				{
					writeCollaboration(entry, db);
				}
				else if (entry.type == MediaType.FSIO_COLLABORATION_PARTICIPANT)
				{
					writeParticipant(entry, db);
				}
				else
				{
					writeMedia(entry, db);
					addKey(entry.type, entry.path, imageKeys, videoKeys, documentKeys);
					// A changed file also has its thumbnail marked stale, while a newly created
					// one does not.
					if (operation == FsioJournalOperation.Update)
					{
						thumbnailKeys.add(entry.path);
					}
				}
			}
			else if (operation == FsioJournalOperation.Rename)
			{
				if (entry.type == MediaType.FSIO_COLLABORATION)
				{
					ContentMedia media = entry.getMedia();
					// The group-space id comes from the old path; the name falls back to the last
					// segment of the new path.
					updateCollaboration(db, collaborationIdOf(entry.path), media != null ? media.name : nameOf(entry.newPath));
				}
				else if (entry.type == MediaType.FSIO_LIST)
				{
					ContentValues values = new ContentValues();
					values.put("path", entry.newPath);
					values.put("name", nameOf(entry.newPath));
					// Items refer to a list by its id, so a renamed list keeps its items without
					// touching list_item.
					db.update("list", values, "path = ?", new String[] { entry.path });
					listsChanged = true;
				}
				else
				{
					moveMedia(entry.path, entry.newPath, db);
					addKey(entry.type, entry.newPath, imageKeys, videoKeys, documentKeys);
					// Moved media always get their thumbnail marked stale under the new path.
					thumbnailKeys.add(entry.newPath);
				}
			}
		}
	}

	/**
	 * Anything that is neither image nor video, audio and folders included, goes to documentKeys.
	 */
	private static void addKey(MediaType type, String path, Set imageKeys, Set videoKeys, Set documentKeys)
	{
		if (type == MediaType.MEDIA_IMAGE)
		{
			imageKeys.add(path);
		}
		else if (type == MediaType.MEDIA_VIDEO)
		{
			videoKeys.add(path);
		}
		else
		{
			documentKeys.add(path);
		}
	}

	private static void writeMedia(FsioJournalEntry entry, SQLiteDatabase db)
	{
		ContentMedia media = entry.getMedia();
		ContentValues values = new ContentValues();
		values.put("path", entry.path);
		values.put("key", entry.path);
		values.put("parent_path", parentOf(entry.path));
		values.put("versionId", entry.version);
		// An entry without a type is stored as content type 0.
		values.put("contentType", entry.type != null ? entry.type.getValue() : 0);
		values.put("name", media != null && media.name != null ? media.name : nameOf(entry.path));
		if (media != null)
		{
			media.refresh();
			values.put("id", media.id);
			values.put("extension", media.extension);
			values.put("size", media.size);
			values.put("modified", media.date != null ? media.date.getTime() : 0L);
			// The created column gets the same date as modified.
			values.put("created", media.date != null ? media.date.getTime() : 0L);
			values.put("revision", media.revision);
			values.put("uri", media.uri);
			putMetadata(values, media);
			values.put("sourceId", media.cloudSourceId);
			values.put("starred", media.starred ? 1 : 0);
			values.put("shared", media.shared ? 1 : 0);
			values.put("hidden", media.hidden ? 1 : 0);
		}
		if (entry.path.startsWith(DEVICES_ROOT))
		{
			int end = entry.path.indexOf('/', DEVICES_ROOT.length());
			String devicePath = end < 0 ? entry.path : entry.path.substring(0, end);
			values.put("devicePath", devicePath);
			// deviceId is null when no device row has that folder yet.
			values.put("deviceId", deviceIdOf(devicePath, db));
		}
		if (entry.path.startsWith(COLLABORATIONS_ROOT))
		{
			// Files in a group space keep its id so deleteCollaborationItems can remove them all
			// at once.
			values.put("collaborationId", collaborationIdOf(entry.path));
		}
		// Keeps the row id of a row that is already cached.
		upsert(db, "media", values, "path", entry.path);
		// changedPaths is read and cleared by sendChanges under the same lock.
		synchronized (changedPaths)
		{
			changedPaths.add(entry.path);
		}
	}

	private static void putMetadata(ContentValues values, ContentMedia media)
	{
		// Media without metadata still write the metadata columns, from a new MediaMetadata.
		MediaMetadata metadata = media.metadata != null ? media.metadata : new MediaMetadata();
		values.put("metadataVersion", media.metadataVersion);
		values.put("thumbnail", media.thumbnail != null ? media.thumbnail.name : null);
		values.put("preview", media.preview != null ? media.preview.name : null);
		values.put("title", metadata.title);
		values.put("artist", metadata.artist);
		values.put("album", metadata.album);
		values.put("resolution", metadata.resolution);
		values.put("duration", metadata.duration);
		values.put("coverArtSize", metadata.coverArtSize);
	}

	/**
	 * Writes the metadata and renditions of a cached row.
	 */
	public static void updateMetadata(ContentMedia media, SQLiteDatabase db)
	{
		ContentValues values = new ContentValues();
		putMetadata(values, media);
		// Updates by row id and adds nothing to changedPaths, so no broadcast follows from this
		// alone.
		db.update("media", values, "_id = ?", new String[] { String.valueOf(media.getRowId()) });
	}

	private static String deviceIdOf(String devicePath, SQLiteDatabase db)
	{
		Cursor cursor = db.rawQuery("SELECT id FROM device WHERE folder = ?", new String[] { devicePath });
		try
		{
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		}
		finally
		{
			cursor.close();
		}
	}

	/**
	 * Moves a row and, for a folder, everything under it.
	 */
	private static void moveMedia(String path, String newPath, SQLiteDatabase db)
	{
		// Moves the descendants: substr is 1-based, so length + 1 is the first character after the
		// old prefix. With path "/a/b" and newPath "/x", "/a/b/c.jpg" becomes "/x/c.jpg" and its
		// parent "/a/b" becomes "/x". The "/" in the match keeps "/a/bc" untouched.
		db.execSQL("UPDATE media SET path = ? || substr(path, ?), key = ? || substr(key, ?), parent_path = ? || substr(parent_path, ?) "
				+ "WHERE substr(path, 1, ?) = ?",
				new Object[] { newPath, path.length() + 1, newPath, path.length() + 1, newPath, path.length() + 1, path.length() + 1, path + "/" });
		ContentValues values = new ContentValues();
		values.put("path", newPath);
		values.put("key", newPath);
		values.put("parent_path", parentOf(newPath));
		values.put("name", nameOf(newPath));
		// The moved row itself is updated separately, as it also gets a new name and a parent
		// worked out from the new path.
		db.update("media", values, "path = ?", new String[] { path });
		synchronized (changedPaths)
		{
			changedPaths.add(newPath);
		}
	}

	private static void upsert(SQLiteDatabase db, String table, ContentValues values, String column, String value)
	{
		// Updates first and inserts only when no row matched, so existing rows keep their _id;
		// insertOrThrow throws when the insert fails.
		if (db.update(table, values, column + " = ?", new String[] { value }) == 0)
		{
			db.insertOrThrow(table, null, values);
		}
	}

	private static void writeDevice(FsioJournalEntry entry, SQLiteDatabase db)
	{
		ContentMedia media = entry.getMedia();
		ContentValues values = new ContentValues();
		values.put("path", entry.path);
		// The device id is the last segment of the entry path.
		values.put("id", entry.path.substring(entry.path.lastIndexOf('/') + 1));
		if (media != null)
		{
			values.put("name", media.name);
			values.put("folder", media.path);
			values.put("type", media.cloudSourceId);
		}
		upsert(db, "device", values, "path", entry.path);
		devicesChanged = true;
	}

	private static void writeList(FsioJournalEntry entry, SQLiteDatabase db)
	{
		ContentMedia media = entry.getMedia();
		String listId = media != null && media.id != null ? media.id : entry.path.substring(entry.path.lastIndexOf('/') + 1);
		ContentValues values = new ContentValues();
		values.put("path", entry.path);
		values.put("id", listId);
		values.put("name", media != null && media.name != null ? media.name : nameOf(entry.path));
		if (media != null)
		{
			values.put("deviceId", media.deviceId);
			values.put("modified", media.date != null ? media.date.getTime() : 0L);
			values.put("created", media.date != null ? media.date.getTime() : 0L);
		}
		upsert(db, "list", values, "path", entry.path);
		if (media != null && media.children != null)
		{
			// Known children replace the list's whole item set; when children is null the existing
			// items stay as they are.
			db.delete("list_item", "list_id = ?", new String[] { listId });
			int position = 0;
			for (ContentMedia child : media.children)
			{
				String mediaId = child.id != null ? child.id : mediaIdOf(child.path, db);
				if (mediaId == null)
				{
					// A child whose media is not cached is skipped without taking a position, so
					// positions stay consecutive.
					continue;
				}
				ContentValues item = new ContentValues();
				item.put("list_id", listId);
				item.put("media_id", mediaId);
				item.put("position", position++);
				// A conflicting item row is replaced instead of failing the batch.
				db.insertWithOnConflict("list_item", null, item, SQLiteDatabase.CONFLICT_REPLACE);
			}
		}
		listsChanged = true;
	}

	private static String mediaIdOf(String path, SQLiteDatabase db)
	{
		Cursor cursor = db.rawQuery("SELECT id FROM media WHERE path = ?", new String[] { path });
		try
		{
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		}
		finally
		{
			cursor.close();
		}
	}

	private static void writeCollaboration(FsioJournalEntry entry, SQLiteDatabase db)
	{
		String id = collaborationIdOf(entry.path);
		ContentMedia media = entry.getMedia();
		ContentValues values = new ContentValues();
		values.put("id", id);
		// The path is rebuilt from the id, so "/collaborations/abc/x" stores id "abc" and path
		// "/collaborations/abc".
		values.put("path", COLLABORATIONS_ROOT + id);
		values.put("name", media != null && media.name != null ? media.name : id);
		if (media != null && media.date != null)
		{
			values.put("modified", media.date.getTime());
			values.put("created", media.date.getTime());
		}
		// Keyed on the id, not the path as for devices and lists.
		upsert(db, "collaboration", values, "id", id);
		collaborationsChanged = true;
	}

	private static void writeParticipant(FsioJournalEntry entry, SQLiteDatabase db)
	{
		ContentMedia media = entry.getMedia();
		ContentValues values = new ContentValues();
		values.put("collaborationId", collaborationIdOf(entry.path));
		values.put("participantId", StringUtils.getParticipantId(entry.path));
		values.put("name", media != null ? media.name : null);
		// A repeated participant replaces its earlier row on conflict.
		db.insertWithOnConflict("participant", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		collaborationsChanged = true;
	}

	public static void updateCollaboration(SQLiteDatabase db, String id, String name)
	{
		ContentValues values = new ContentValues();
		values.put("name", name);
		db.update("collaboration", values, "id = ?", new String[] { id });
		collaborationsChanged = true;
	}

	public static void deleteDevice(String key, SQLiteDatabase db)
	{
		db.delete("device", "path = ?", new String[] { key });
		devicesChanged = true;
	}

	public static void deleteList(String key, SQLiteDatabase db)
	{
		// Items go first, since their subquery needs the list row to find the list id.
		db.delete("list_item", "list_id IN (SELECT id FROM list WHERE path = ?)", new String[] { key });
		db.delete("list", "path = ?", new String[] { key });
		listsChanged = true;
	}

	/**
	 * Removes the folder and everything under it.
	 */
	public static void deleteFolder(String key, SQLiteDatabase db)
	{
		// The folder row and every row under "key/" go; e.g. key "/a" deletes "/a" and "/a/x" but
		// not "/ab".
		db.delete("media", "path = ? OR substr(path, 1, ?) = ?", new String[] { key, String.valueOf(key.length() + 1), key + "/" });
		rowsRemoved = true;
	}

	public static void deleteMedia(String key, SQLiteDatabase db)
	{
		// Deletes by key, which writeMedia sets equal to the path.
		db.delete("media", "key = ?", new String[] { key });
		rowsRemoved = true;
	}

	public static void deleteCollaboration(String id, SQLiteDatabase db)
	{
		db.delete("collaboration", "id = ?", new String[] { id });
		collaborationsChanged = true;
	}

	public static void deleteCollaborationItems(String id, SQLiteDatabase db)
	{
		// Removes every cached file stamped with this group-space id by writeMedia.
		db.delete("media", "collaborationId = ?", new String[] { id });
		rowsRemoved = true;
	}

	public static void deleteCollaborationParticipants(String id, SQLiteDatabase db)
	{
		db.delete("participant", "collaborationId = ?", new String[] { id });
	}

	public static void deleteParticipant(String collaborationId, String participantId, SQLiteDatabase db)
	{
		db.delete("participant", "collaborationId = ? AND participantId = ?", new String[] { collaborationId, participantId });
		collaborationsChanged = true;
	}

	// ---- change notifications, after commit

	public static void notifyImageChanges(Set keys)
	{
		// The three typed notifiers only collect keys; nothing is sent until
		// notifyThumbnailChanges runs.
		addChanged(keys);
	}

	public static void notifyVideoChanges(Set keys)
	{
		addChanged(keys);
	}

	public static void notifyDocumentChanges(Set keys)
	{
		addChanged(keys);
	}

	/**
	 * Drops the stale thumbnails, then sends one cache-changed broadcast for everything written
	 * since the last one.
	 */
	public static void notifyThumbnailChanges(Set keys)
	{
		SQLiteDatabase db = appDatabase();
		for (Object key : keys)
		{
			// Keys are paths, so findMedia looks them up by path; keys with no row are skipped.
			ContentMedia media = findMedia((String) key, db);
			if (media != null)
			{
				CoverArtLoader.removeCachedThumbnail(media);
			}
		}
		sendChanges(db);
	}

	private static void addChanged(Set keys)
	{
		synchronized (changedPaths)
		{
			changedPaths.addAll(keys);
		}
	}

	private static void sendChanges(SQLiteDatabase db)
	{
		List<String> paths;
		synchronized (changedPaths)
		{
			// Snapshotting and clearing under the lock means paths added while sending go into the
			// next broadcast.
			paths = new ArrayList<String>(changedPaths);
			changedPaths.clear();
		}
		boolean devices = devicesChanged;
		boolean lists = listsChanged;
		boolean collaborations = collaborationsChanged;
		boolean removed = rowsRemoved;
		devicesChanged = false;
		listsChanged = false;
		collaborationsChanged = false;
		rowsRemoved = false;
		// With nothing collected, no broadcast is sent.
		if (paths.isEmpty() && !devices && !lists && !collaborations && !removed)
		{
			return;
		}
		List<Long> rows = new ArrayList<Long>();
		for (String path : paths)
		{
			// Paths with no row left, such as ones deleted since, add no row id.
			Cursor cursor = db.rawQuery("SELECT _id FROM media WHERE path = ?", new String[] { path });
			try
			{
				if (cursor.moveToFirst())
				{
					rows.add(cursor.getLong(0));
				}
			}
			finally
			{
				cursor.close();
			}
		}
		// A removal alone still sends the broadcast, with whatever row ids remain, but adds no
		// extra of its own.
		long[] rowIds = new long[rows.size()];
		for (int i = 0; i < rowIds.length; i++)
		{
			rowIds[i] = rows.get(i);
		}
		Context context = SyncApplication.getAppContext();
		Intent intent = new Intent(ACTION_CACHE_CHANGED);
		// Limits delivery to receivers in this app's package.
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_ROWS, rowIds);
		if (devices)
		{
			intent.putExtra(EXTRA_DEVICES, true);
			DeviceUtils.resetState();
		}
		if (lists)
		{
			intent.putExtra(EXTRA_LISTS, true);
		}
		if (collaborations)
		{
			intent.putExtra(EXTRA_COLLABORATIONS, true);
		}
		AppLog.debug(TAG, "cache changed, rows: " + rowIds.length);
		context.sendBroadcast(intent);
	}

	// ---- other writers

	public static void clearAll(SQLiteDatabase db)
	{
		// Runs in its own transaction, so either all seven tables are emptied or none is.
		db.beginTransaction();
		try
		{
			db.delete("media", null, null);
			db.delete("list", null, null);
			db.delete("list_item", null, null);
			db.delete("collaboration", null, null);
			db.delete("participant", null, null);
			db.delete("device", null, null);
			db.delete("offline", null, null);
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
		// The group-space journals are read again from their start.
		JournalRange.clearPositions();
		// Device state is reset as the device table is now empty.
		DeviceUtils.resetState();
	}

	/**
	 * The offline state of one media: 0 online only, 1 wanted offline, 2 copy kept.
	 */
	public static void setState(String id, int state, SQLiteDatabase db)
	{
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("state", state);
		// An insert conflict replaces the existing row.
		db.insertWithOnConflict("offline", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Paths whose offline copy is now kept.
	 */
	public static void addPaths(String[] paths, SQLiteDatabase db)
	{
		setPathsState(paths, 2, db);
	}

	/**
	 * Paths whose offline copy is gone.
	 */
	public static void removePaths(String[] paths, SQLiteDatabase db)
	{
		setPathsState(paths, 0, db);
	}

	private static void setPathsState(String[] paths, int state, SQLiteDatabase db)
	{
		for (String path : paths)
		{
			// The path is resolved to its cloud id through media; an uncached path inserts
			// nothing.
			db.execSQL("INSERT OR REPLACE INTO offline (id, state) SELECT id, ? FROM media WHERE path = ?",
					new Object[] { state, path });
		}
	}

	public static void removeItems(List items, SQLiteDatabase db)
	{
		for (Object item : items)
		{
			// Sets each item's state to 0, online only.
			setState(((ContentMedia) item).id, 0, db);
		}
	}

	// ---- helpers

	private static List<ContentMedia> queryMedia(SQLiteDatabase db, String sql, String[] args)
	{
		List<ContentMedia> items = new ArrayList<ContentMedia>();
		Cursor cursor = db.rawQuery(sql, args);
		try
		{
			while (cursor.moveToNext())
			{
				items.add(readMedia(cursor));
			}
		}
		finally
		{
			cursor.close();
		}
		return items;
	}

	/**
	 * Reads the MEDIA_COLUMNS of the current row.
	 */
	private static ContentMedia readMedia(Cursor cursor)
	{
		ContentMedia media = new ContentMedia();
		media.rowId = cursor.getLong(0);
		media.id = cursor.getString(1);
		media.key = cursor.getString(2);
		media.path = cursor.getString(3);
		media.name = cursor.getString(4);
		// A null extension becomes "" so callers need not check for null.
		media.extension = cursor.getString(5) != null ? cursor.getString(5) : "";
		media.mediaType = MediaType.fromValue(cursor.getInt(6));
		media.size = cursor.getLong(7);
		media.date = new Date(cursor.getLong(8));
		media.revision = cursor.getLong(9);
		media.versionId = cursor.getLong(10);
		media.uri = cursor.getString(11);
		media.cloudSourceId = cursor.getString(12);
		media.deviceId = cursor.getString(13);
		media.devicePath = cursor.getString(14);
		media.offlineState = cursor.getInt(15);
		media.starred = cursor.getInt(16) != 0;
		media.shared = cursor.getInt(17) != 0;
		media.hidden = cursor.getInt(18) != 0;
		media.metadataVersion = cursor.getInt(19);
		media.contentUrl = media.uri;
		// Renditions are rebuilt from the stored names; a NULL column means the media has none.
		media.thumbnail = cursor.isNull(20) ? null : new ContentMedia.Rendition(cursor.getString(20));
		media.preview = cursor.isNull(21) ? null : new ContentMedia.Rendition(cursor.getString(21));
		// Metadata is there once the server has read it, from metadata version 1 on.
		if (media.metadataVersion != 0)
		{
			media.metadata = new MediaMetadata();
			media.metadata.title = cursor.getString(22);
			media.metadata.artist = cursor.getString(23);
			media.metadata.album = cursor.getString(24);
			media.metadata.resolution = cursor.getString(25);
			// A NULL duration stays null rather than reading as 0.
			media.metadata.duration = cursor.isNull(26) ? null : cursor.getLong(26);
			media.metadata.coverArtSize = cursor.getString(27);
		}
		return media;
	}

	private static <T> T first(List<T> items)
	{
		return items.isEmpty() ? null : items.get(0);
	}

	private static String marks(int count)
	{
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < count; i++)
		{
			// A count of 3 gives "?,?,?"; a count of 0 gives "".
			marks.append(i == 0 ? "?" : ",?");
		}
		return marks.toString();
	}

	private static String[] toArgs(Set values)
	{
		String[] args = new String[values.size()];
		int i = 0;
		for (Object value : values)
		{
			args[i++] = String.valueOf(value);
		}
		return args;
	}

	static String parentOf(String path)
	{
		// A trailing "/" is skipped before the search: "/a/b/c" gives "/a/b", "/a/b/" gives "/a",
		// and "/a" or a path with no "/" gives "/".
		int slash = path.lastIndexOf('/', path.endsWith("/") ? path.length() - 2 : path.length() - 1);
		return slash <= 0 ? "/" : path.substring(0, slash);
	}

	static String nameOf(String path)
	{
		// A trailing "/" is dropped first, so "/a/b/" gives "b".
		String trimmed = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
		return trimmed.substring(trimmed.lastIndexOf('/') + 1);
	}

	/**
	 * "/collaborations/<id>/..." gives "<id>".
	 */
	private static String collaborationIdOf(String path)
	{
		// Expects the path to start with COLLABORATIONS_ROOT; "/collaborations/abc/x" gives "abc"
		// and "/collaborations/abc" gives "abc".
		String rest = path.substring(COLLABORATIONS_ROOT.length());
		int slash = rest.indexOf('/');
		return slash < 0 ? rest : rest.substring(0, slash);
	}

	private static SQLiteDatabase appDatabase()
	{
		return ((SyncApplication) SyncApplication.getAppContext()).getMainDatabase();
	}
}
