/*
 * Builds song metadata by copying title, artist, album, duration and cover art size from another
 * MediaMetadata.
 */
package com.telteno.mobile.backend.fsio;

/**
 * The song fields of a file's metadata.
 */
public class AudioInfo extends MediaMetadata {

    private static final long serialVersionUID = 1L;

    public AudioInfo(MediaMetadata metadata) {
        title = metadata.title;
        artist = metadata.artist;
        album = metadata.album;
        duration = metadata.duration;
        coverArtSize = metadata.coverArtSize;
    }
}
