package com.telteno.mobile.sync.cast.chromecast;

import com.telteno.mobile.backend.fsio.ContentMedia;

/** Receives media whose stream URL has been loaded. */
interface MediaLoadCallback {

    void onMediaLoaded(ContentMedia contentMedia);
}
