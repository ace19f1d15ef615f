/*
 * Callback that is handed one ContentMedia through onMediaLoaded.
 */
package com.telteno.mobile.sync.cache;

import com.telteno.mobile.backend.fsio.ContentMedia;

public interface MediaCallback
{
	void onMediaLoaded(ContentMedia media);
}
