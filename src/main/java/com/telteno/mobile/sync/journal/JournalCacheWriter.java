/*
 * Applies a batch of journal entries to the local SQLite cache on an AsyncTask background thread
 * and reports the outcome to a JournalCacheCallback on the main thread. The batch is filtered
 * first: write only drops unsupported entries, while writeAsync folds entries into deletions and
 * survivors. Resync keys then trigger a file scan, and the survivors are applied in one
 * transaction. Only after the changes are marked successful is the range's last id advanced, and
 * only after commit are the collected keys notified.
 */
package com.telteno.mobile.sync.journal;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.MediaType;
import com.telteno.mobile.backend.fsio.collaboration.FsioCollaborationInfo;
import com.telteno.mobile.backend.fsio.journal.FsioJournalEntry;
import com.telteno.mobile.backend.fsio.journal.FsioJournalOperation;
import com.telteno.mobile.sync.backup.scanner.BackupFileScanner;
import com.telteno.mobile.sync.cache.CloudStatusRegistry;
import com.telteno.mobile.sync.util.AppLog;
import com.telteno.mobile.sync.util.AppSettings;
import com.telteno.mobile.sync.util.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Updates local file cache using journal entries in an asynchronous task.
 **/
public final class JournalCacheWriter extends
		AsyncTask<List, Integer, Exception> {
	private long journalId;
	private final SQLiteDatabase database;
	private JournalRange range;
	private final JournalCacheCallback listener;
	/**
	 * Set only by write, to choose removeUnsupported over buildOperations.
	 */
	private boolean useListFilter = false;

	public JournalCacheWriter(
			final JournalCacheCallback listener,
			final SQLiteDatabase database, JournalRange range) {
		this.listener = listener;
		this.range = range;
		this.database = database;
	}

	public final void write(List entries, long journalId,
			JournalRange range) {
		useListFilter = true;
		writeAsync(entries, journalId, range);
	}

	public final void writeAsync(List entries, final long journalId,
			JournalRange range) {
		this.journalId = journalId;
		this.range = range;

		AppLog.debug("JournalCacheWriter", "Start cache update asynchronously.");
		// AsyncTask.execute may run only once per task, so a second write on the same instance
		// throws IllegalStateException.
		this.execute(entries);
	}

	@Override
	protected final Exception doInBackground(List... entries) {
		return runCacheUpdate(entries);
	}

	@Override
	protected final void onPostExecute(final Exception error) {
		super.onPostExecute(error);

		if (error == null) {
			this.listener.onSuccess();
		} else {
			this.listener.onError(error);
		}
	}

	private Exception runCacheUpdate(List... entries) {
		AppLog.debug("JournalCacheWriter", "Execute cache update.");

		// These sets are filled by applyJournalEntries inside the transaction and read only after
		// it ends, for the change notifications.
		Set imageKeys = new HashSet();
		Set videoKeys = new HashSet();
		Set documentKeys = new HashSet();
		Set thumbnailCacheKeys = new HashSet();

		this.database.beginTransaction();
		try {
			List filteredEntries;
			if (useListFilter) {
				// Only the first list handed to execute is used.
				filteredEntries = removeUnsupported(entries[0]);
			} else {
				filteredEntries = buildOperations(entries[0],
						database);
			}
			List resyncPaths = collectResyncKeys(filteredEntries);
			final int resyncCount = resyncPaths.size();
			AppLog.debug("JournalCacheWriter", "resync entries: " + resyncCount);
			if (resyncCount > 0) {
				AppLog.warn("JournalCacheWriter", "found resync entries: "
						+ resyncCount);
				int files = BackupFileScanner.scanFiles(resyncPaths);
				AppLog.debug("JournalCacheWriter", "files found: " + files);
				// A scan that finds any files flags rescans for both images and videos.
				if (files > 0) {
					AppSettings.setRescanRequired(MediaType.MEDIA_IMAGE,
							true);
					AppSettings.setRescanRequired(MediaType.MEDIA_VIDEO,
							true);
				}
			}
			CloudStatusRegistry.applyJournalEntries(filteredEntries, this.database,
					imageKeys, videoKeys, documentKeys,
					thumbnailCacheKeys);
			// If any earlier step throws, endTransaction in finally rolls everything back,
			// including the rows deleted while building operations.
			this.database.setTransactionSuccessful();

			// The range's last id moves only when the batch reached this point, so a failed batch
			// keeps the old id.
			this.range.setLastJournalId(this.journalId);
		} catch (final Exception error) {
			AppLog.error("JournalCacheWriter",
					"Failed to update cache: " + error);
			// The error is returned rather than thrown, so onPostExecute passes it to onError and
			// no notifications are sent.
			return error;
		} finally {
			this.database.endTransaction();
		}

		// Invoke after transaction commit.
		CloudStatusRegistry.notifyImageChanges(imageKeys);
		CloudStatusRegistry.notifyVideoChanges(videoKeys);
		CloudStatusRegistry.notifyDocumentChanges(documentKeys);
		CloudStatusRegistry.notifyThumbnailChanges(thumbnailCacheKeys);

		return null;
	}

	/**
	 * Removes Unsupported entries from the given list in place and returns that same list.
	 */
	private static List removeUnsupported(List entries) {
		Iterator iterator = entries.iterator();
		while (iterator.hasNext()) {
			FsioJournalEntry entry = (FsioJournalEntry) iterator.next();
			if (entry.getOperation() == FsioJournalOperation.Unsupported) {
				iterator.remove();
			}
		}
		return entries;
	}

	/**
	 * Collects the keys of Resync entries in journal order; a resync without a key is logged and
	 * skipped.
	 */
	private static List collectResyncKeys(List entries) {
		List keys = new ArrayList();

		for (final FsioJournalEntry entry : (List<FsioJournalEntry>) entries) {
			if (entry.getOperation() == FsioJournalOperation.Resync) {
				final String key = entry.getKey();
				if (key == null) {
					AppLog.error("JournalCacheWriter", "resync with null key");
					continue;
				}

				keys.add(key);
			}
		}

		return keys;
	}

	/**
	 * Folds a batch into the entries still to apply, while deleting rows and renaming
	 * collaborations directly in the database. Deletions are gathered by key in first-seen order,
	 * so a later entry on the same key replaces the earlier one but keeps its position.
	 */
	private List buildOperations(List entries,
			SQLiteDatabase database) {
		List filteredEntries = new ArrayList();
		List collaborationUpdates = new ArrayList();
		Map deletedMedia = new LinkedHashMap();

		for (FsioJournalEntry entry : (List<FsioJournalEntry>) entries) {
			switch (entry.operation) {
			case Create:
				filteredEntries.add(entry);
				break;
			case Update: {
				// Updates to devices, lists and participants delete the row at the path, and the
				// entry is then applied again.
				if (!entry.type.equals(MediaType.DEVICE)
						&& !entry.type.equals(MediaType.FSIO_LIST)
						&& !entry.type
								.equals(MediaType.FSIO_COLLABORATION_PARTICIPANT)) {
					if (entry.type.equals(MediaType.FSIO_COLLABORATION)) {
						// A collaboration already cached is only renamed after the loop; an
						// unknown one is applied like a new entry.
						if (CloudStatusRegistry.findCollaboration(
								database,
								StringUtils.getCollaborationId(entry.path)) == null) {
							filteredEntries.add(entry);
						} else {
							collaborationUpdates.add(entry);
						}
					} else {
						ContentMedia currentInfo = CloudStatusRegistry
								.findMedia(entry.path, database);

						if (currentInfo == null) {
							// Row does not exist. No local file.
							filteredEntries.add(entry);
						} else if (currentInfo.versionId < entry.version) {
							// A newer remote version deletes the local row before the entry is
							// applied. For example, local 3 and entry 4 replace the row, while
							// local 4 and entry 4 only log an error.
							deletedMedia.put(currentInfo.key, entry);
							filteredEntries.add(entry);
						} else {
							AppLog.error("JournalCacheWriter",
									"Received update journal entry but local version ID is greater.");
						}
					}
				} else {
					deletedMedia.put(entry.path, entry);
					filteredEntries.add(entry);
				}
			}
				break;
			case Rename: {
				// The row at the rename target is deleted so the renamed entry can take that path.
				deletedMedia.put(entry.newPath, entry);
				filteredEntries.add(entry);
			}
				break;
			case Delete:
				final String deviceKey = "/me/devices/" + AppSettings.getDeviceId();
				if (entry.type.equals(MediaType.DEVICE)
						&& entry.path.equals(deviceKey)) {
					// Deleting this device's own entry aborts the whole batch: the exception rolls
					// back the transaction and reaches onError.
					throw new IllegalStateException("Device removed.");
				}

				if (entry.type.equals(MediaType.FSIO_COLLABORATION)) {
					// The first 16 characters of the path are dropped to form the collaboration
					// key.
					deletedMedia.put(entry.path.substring(16), entry);
				} else if (entry.type
						.equals(MediaType.FSIO_COLLABORATION_PARTICIPANT)) {
					deletedMedia.put(StringUtils.getParticipantId(entry.path), entry);
				} else {
					deletedMedia.put(entry.path, entry);
				}
				break;
			case Resync: {
				AppLog.debug("JournalCacheWriter", "resync for key: " + entry.getKey());
				filteredEntries.add(entry);
			}
				break;
			default:
				AppLog.warn("JournalCacheWriter",
						"Unsupported operation type: " + entry.getOperation());
				break;
			}

			// Removes at most one earlier filtered entry that matches this entry's path or new
			// path and has a lower id. A delete is never added, but it still removes an earlier
			// entry. For example, create 5 on a path followed by delete 7 on it leaves only the
			// deletion. A rename keeps the earlier entries of the path it moves, which it then
			// moves.
			List toDelete = new ArrayList();
			for (FsioJournalEntry old : (List<FsioJournalEntry>) filteredEntries) {
				if (((entry.operation != FsioJournalOperation.Rename && old.path.equals(entry.path))
						|| old.path.equals(entry.newPath)) && old.id < entry.id) {
					toDelete.add(old);
					break;
				}
			}
			filteredEntries.removeAll(toDelete);
		}

		// Collaboration renames run after all entries are folded, in journal order.
		for (FsioJournalEntry entry : (List<FsioJournalEntry>) collaborationUpdates) {
			if (entry.type.equals(MediaType.FSIO_COLLABORATION)) {
				FsioCollaborationInfo info = entry.getCollaboration();
				CloudStatusRegistry.updateCollaboration(database, info.getId(),
						info.getName());
			}
		}

		// Each key is deleted according to the type of the last entry stored for it; a
		// collaboration delete also removes its items and participants.
		for (String key : (Set<String>) deletedMedia.keySet()) {
			FsioJournalEntry entry = (FsioJournalEntry) deletedMedia.get(key);
			if (entry.type.equals(MediaType.DEVICE)) {
				CloudStatusRegistry.deleteDevice(key, database);
				continue;
			}
			if (entry.type.equals(MediaType.FSIO_LIST)) {
				CloudStatusRegistry.deleteList(key, database);
				continue;
			}
			if (entry.type.equals(MediaType.FOLDER)) {
				CloudStatusRegistry.deleteFolder(key, database);
				continue;
			}
			if (entry.type.equals(MediaType.FSIO_COLLABORATION)) {
				CloudStatusRegistry.deleteCollaboration(key, database);
				CloudStatusRegistry.deleteCollaborationItems(key, database);
				CloudStatusRegistry.deleteCollaborationParticipants(key, database);
				continue;
			}
			if (entry.type
					.equals(MediaType.FSIO_COLLABORATION_PARTICIPANT)) {
				// The participant key is split into its collaboration id and participant id.
				CloudStatusRegistry
						.deleteParticipant(StringUtils.getParticipantCollaborationId(key),
								StringUtils.getParticipantId(key),
								database);
				continue;
			}
			CloudStatusRegistry.deleteMedia(key, database);
		}

		return filteredEntries;
	}
}
