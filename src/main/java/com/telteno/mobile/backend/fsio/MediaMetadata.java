/*
 * Plain serializable holder of media tags that callers fill field by field; the getters return the
 * fields unchanged and apply no defaults.
 */
package com.telteno.mobile.backend.fsio;

import java.io.Serializable;

/**
 * Descriptive data of a media file. Sizes are "WxH"; the duration is in milliseconds.
 */
public class MediaMetadata implements Serializable {

    private static final long serialVersionUID = 1L;

    public String title;
    public String artist;
    public String album;
    public String resolution;
    /**
     * Boxed, so it stays null until set and callers must check before unboxing.
     */
    public Long duration;
    public String coverArtSize;

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getResolution() {
        return resolution;
    }

    public Long getDuration() {
        return duration;
    }

    public String getCoverArtSize() {
        return coverArtSize;
    }
}
