package com.telteno.mobile.sync;

import android.content.Context;

import com.telteno.mobile.backend.fsio.MediaType;

/**
 * The file kinds of the drawer's filters and of the home groups. OTHER holds every file that the
 * other kinds do not.
 */
public enum FileType {
    FILTER_OPTION_IMAGES(R.string.FILTERS_SELECT_PHOTOS_TITLE, MediaType.MEDIA_IMAGE),
    FILTER_OPTION_VIDEOS(R.string.FILTERS_SELECT_VIDEOS_TITLE, MediaType.MEDIA_VIDEO),
    FILTER_OPTION_AUDIOS(R.string.FILTERS_SELECT_MUSIC_TITLE, MediaType.MEDIA_AUDIO, MediaType.MEDIA_PLAYLIST),
    FILTER_OPTION_DOCUMENTS(R.string.FILTERS_SELECT_DOCUMENTS_TITLE, MediaType.DOCUMENT),
    FILTER_OPTION_OTHER(R.string.FILTERS_SELECT_OTHER_TITLE);

    private final int titleId;
    private final MediaType[] mediaTypes;

    FileType(int titleId, MediaType... mediaTypes) {
        this.titleId = titleId;
        this.mediaTypes = mediaTypes;
    }

    public String getDisplayName(Context context) {
        return context.getString(titleId);
    }

    /**
     * The drawer entry of this kind, keyed by its title's string id.
     */
    public int getSidebarId(Context context) {
        return titleId;
    }

    /**
     * The content types of this kind; empty for OTHER.
     */
    public MediaType[] getMediaTypes() {
        return mediaTypes;
    }
}
