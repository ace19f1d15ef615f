/*
 * Implemented by an activity that can supply the downloader used for open-with.
 */
package com.telteno.mobile.sync.dialogs;

import com.telteno.mobile.sync.externalsources.OpenWithDownloader;

public interface OpenWithProvider {
    public abstract OpenWithDownloader getOpenWithDownloader();
}
