/*
 * Creates the SQLite schema of the cloud cache: media rows indexed by parent path and by id, lists
 * and their ordered items, collaborations with participants, devices, and an offline state table
 * keyed by id. QueryBuilder joins list_item.media_id to media.id, so those text ids must hold the
 * same values. Any version change drops all seven tables and creates them again, so no cached row
 * survives an upgrade.
 */
package com.telteno.mobile.sync.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local cache of the cloud: what the journal writes and the grid reads.
 */
public final class MainDatabaseHelper extends SQLiteOpenHelper
{
	static final String DATABASE_NAME = "cloud_cache.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open. A number lower
	 * than the stored one makes the default onDowngrade throw.
	 */
	static final int DATABASE_VERSION = 2;


	public MainDatabaseHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public final void onCreate(SQLiteDatabase db)
	{
		// Both key and path are unique, so inserting a second row with an existing path fails
		// unless the insert replaces the old row. media.id has an index but no UNIQUE rule.
		db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, key TEXT UNIQUE, path TEXT UNIQUE NOT NULL, "
				+ "parent_path TEXT, name TEXT, extension TEXT, contentType INTEGER, size INTEGER DEFAULT 0, "
				+ "created INTEGER DEFAULT 0, modified INTEGER DEFAULT 0, revision INTEGER DEFAULT 0, versionId INTEGER DEFAULT 0, "
				+ "uri TEXT, sourceId TEXT, deviceId TEXT, devicePath TEXT, metadataVersion INTEGER DEFAULT 0, starred INTEGER DEFAULT 0, "
				+ "shared INTEGER DEFAULT 0, hidden INTEGER DEFAULT 0, collaborationId TEXT, thumbnail TEXT, preview TEXT, title TEXT, artist TEXT, "
				+ "album TEXT, resolution TEXT, duration INTEGER, coverArtSize TEXT)");
		// Folder listings in QueryBuilder filter on parent_path with equality, and this index
		// serves that lookup.
		db.execSQL("CREATE INDEX media_parent ON media (parent_path)");
		db.execSQL("CREATE INDEX media_id ON media (id)");
		db.execSQL("CREATE TABLE list (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT UNIQUE, path TEXT UNIQUE, name TEXT, "
				+ "deviceId TEXT, size INTEGER DEFAULT 0, created INTEGER DEFAULT 0, modified INTEGER DEFAULT 0)");
		// A media id can appear at most once in each list. position is the column that the
		// COLLECTION_ORDER filters sort on in list queries.
		db.execSQL("CREATE TABLE list_item (_id INTEGER PRIMARY KEY AUTOINCREMENT, list_id TEXT NOT NULL, media_id TEXT NOT NULL, "
				+ "position INTEGER DEFAULT 0, added INTEGER DEFAULT 0, UNIQUE (list_id, media_id))");
		db.execSQL("CREATE TABLE collaboration (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT UNIQUE, path TEXT, name TEXT, "
				+ "created INTEGER DEFAULT 0, modified INTEGER DEFAULT 0)");
		// The pair is unique, so the same participant is stored once per collaboration.
		db.execSQL("CREATE TABLE participant (_id INTEGER PRIMARY KEY AUTOINCREMENT, collaborationId TEXT NOT NULL, "
				+ "participantId TEXT NOT NULL, name TEXT, UNIQUE (collaborationId, participantId))");
		db.execSQL("CREATE TABLE device (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT UNIQUE, path TEXT, name TEXT, folder TEXT, "
				+ "rootId TEXT, type TEXT, enabled INTEGER DEFAULT 1, synced INTEGER DEFAULT 0)");
		// Kept apart from the media rows, which the journal replaces on each new version.
		db.execSQL("CREATE TABLE offline (id TEXT PRIMARY KEY, state INTEGER DEFAULT 0)");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// The cache is rebuilt from the journal.
		db.execSQL("DROP TABLE IF EXISTS media");
		// oldVersion is not checked, so every upgrade drops everything, the offline rows included.
		db.execSQL("DROP TABLE IF EXISTS list");
		db.execSQL("DROP TABLE IF EXISTS list_item");
		db.execSQL("DROP TABLE IF EXISTS collaboration");
		db.execSQL("DROP TABLE IF EXISTS participant");
		db.execSQL("DROP TABLE IF EXISTS device");
		db.execSQL("DROP TABLE IF EXISTS offline");
		// Recreates all tables and indexes empty.
		onCreate(db);
	}
}
