package com.telteno.mobile.sync;

import com.telteno.mobile.backend.fsio.ContentMedia;

/**
 * Told which crumb of the path bar was tapped.
 */
public interface PathSelectionCallback {
	void onPathSelected(ContentMedia media);
}
