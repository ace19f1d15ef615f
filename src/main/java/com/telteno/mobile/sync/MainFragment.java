package com.telteno.mobile.sync;

import android.support.v4.app.Fragment;

/**
 * A screen shown in the main activity's content area: the grid, messages or contacts.
 */
public abstract class MainFragment extends Fragment {

	public boolean isSearchView() {
		return false;
	}

	/**
	 * Redraws the shown items from the cache.
	 */
	public void refresh() {
	}

	/**
	 * Loads the shown items again.
	 */
	public void reload() {
		refresh();
	}

	/**
	 * Redraws the items with the given row ids; -1 stands for any item.
	 */
	public void invalidateMedia(long[] ids) {
		refresh();
	}

	/**
	 * How far the content has scrolled, in pixels.
	 */
	public float getScrollOffset() {
		return 0f;
	}

	/**
	 * Reloads the devices the screen lists.
	 */
	public void refreshDevices() {
	}

	public void updateLayout() {
	}
}
