package com.telteno.mobile.sync.journal;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.cache.CloudStatusRegistry;
import com.telteno.mobile.sync.util.AppSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * One journal to keep in step with: the account's own (ME) or a group space's. The position
 * reached in it is stored, so a later download continues from there.
 */
public final class JournalRange {
	private static final String PREFERENCES = "journal_ranges";
	private static final String ME_OWNER = "me";

	private static List ranges;

	private final JournalScope scope;
	private final String contextName;

	public interface LoadCallback {
		void onRangesLoaded(List ranges);
	}

	public JournalRange(JournalScope scope, String contextName) {
		this.scope = scope;
		this.contextName = contextName;
	}

	/**
	 * The range a notification owner stands for: "me", or the id of a cached group space. Other
	 * owners give null.
	 */
	public static JournalRange fromOwner(String owner) {
		if (owner == null) {
			return null;
		}
		if (ME_OWNER.equals(owner)) {
			return new JournalRange(JournalScope.ME, null);
		}
		if (CloudStatusRegistry.findCollaboration(database(), owner) != null) {
			return new JournalRange(JournalScope.COLLABORATION, owner);
		}
		return null;
	}

	public final JournalScope getScope() {
		return scope;
	}

	public final String getContextName() {
		return contextName;
	}

	public final String getPath() {
		return scope == JournalScope.ME ? "/me" : "/collaborations/" + contextName;
	}

	private String prefix() {
		return scope == JournalScope.ME ? ME_OWNER : contextName;
	}

	/**
	 * The last journal id written to the cache; 0 when none.
	 */
	public final Long getGreaterThan() {
		if (scope == JournalScope.ME) {
			return AppSettings.getLastJournalId();
		}
		return Long.valueOf(preferences().getLong(prefix() + ".last", 0));
	}

	/**
	 * The head of the journal when a download of this range began and has not finished; null
	 * otherwise.
	 */
	public final Long getLessThan() {
		SharedPreferences preferences = preferences();
		return preferences.contains(prefix() + ".max") ? Long.valueOf(preferences.getLong(prefix() + ".max", 0)) : null;
	}

	public final void setJournalMax(Long max) {
		if (max == null) {
			preferences().edit().remove(prefix() + ".max").apply();
		} else {
			preferences().edit().putLong(prefix() + ".max", max).apply();
		}
	}

	/**
	 * A page without entries reports 0, which keeps the stored position.
	 */
	public final void setLastJournalId(long id) {
		if (id <= getGreaterThan()) {
			return;
		}
		if (scope == JournalScope.ME) {
			AppSettings.setLastJournalId(id);
		} else {
			preferences().edit().putLong(prefix() + ".last", id).apply();
		}
	}

	/**
	 * Stored when the range has been read to its end, which also ends its fixed upper bound.
	 */
	public final void setSyncToken(String token) {
		preferences().edit().putString(prefix() + ".token", token).remove(prefix() + ".max").apply();
	}

	/**
	 * Forgets the loaded range list, so the next load reads the group spaces again.
	 */
	public static synchronized void resetRanges() {
		ranges = null;
	}

	/**
	 * Clears every stored position, for a journal read again from the start.
	 */
	public static void clearPositions() {
		preferences().edit().clear().apply();
		resetRanges();
	}

	/**
	 * The group-space ranges, read from the cache off the main thread and handed over on it.
	 */
	public static void loadRanges(final JournalPageListener listener) {
		load(new LoadCallback() {
			@Override
			public void onRangesLoaded(List loaded) {
				listener.onPageLoaded(loaded, 0);
			}
		});
	}

	/**
	 * Every range: ME first, then the group spaces.
	 */
	public static void loadAll(final LoadCallback callback) {
		load(new LoadCallback() {
			@Override
			public void onRangesLoaded(List loaded) {
				List all = new ArrayList();
				all.add(new JournalRange(JournalScope.ME, null));
				all.addAll(loaded);
				callback.onRangesLoaded(all);
			}
		});
	}

	private static void load(final LoadCallback delivery) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List loaded;
				synchronized (JournalRange.class) {
					if (ranges == null) {
						List read = new ArrayList();
						for (ContentMedia collaboration : CloudStatusRegistry.getCollaborations(database())) {
							read.add(new JournalRange(JournalScope.COLLABORATION, collaboration.id));
						}
						ranges = read;
					}
					loaded = new ArrayList(ranges);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						delivery.onRangesLoaded(loaded);
					}
				});
			}
		}, "JournalRangeLoader").start();
	}

	private static SharedPreferences preferences() {
		return SyncApplication.getAppContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	private static SQLiteDatabase database() {
		return ((SyncApplication) SyncApplication.getAppContext()).getMainDatabase();
	}

	@Override
	public final boolean equals(Object other) {
		if (!(other instanceof JournalRange)) {
			return false;
		}
		JournalRange range = (JournalRange) other;
		return scope == range.scope && (contextName == null ? range.contextName == null : contextName.equals(range.contextName));
	}

	@Override
	public final int hashCode() {
		return scope.hashCode() * 31 + (contextName == null ? 0 : contextName.hashCode());
	}

	@Override
	public final String toString() {
		return getPath();
	}
}
