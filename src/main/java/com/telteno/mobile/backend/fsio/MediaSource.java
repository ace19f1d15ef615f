package com.telteno.mobile.backend.fsio;

/**
 * Where a media item's bytes are read from.
 */
public enum MediaSource {
    CLOUD,
    LOCAL
}
