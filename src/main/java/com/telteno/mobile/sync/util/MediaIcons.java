/*
 * Maps an item to its grid file-type icon. Folders and containers are checked first, then the
 * media type; audio and playlists share the music icon, and any other type, including a null one,
 * gets the generic icon.
 */
package com.telteno.mobile.sync.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.MediaType;
import com.telteno.mobile.sync.R;

/**
 * The type icon of an item.
 */
public final class MediaIcons {

    private MediaIcons() {
    }

    public static int getIconResource(ContentMedia media) {
        // Checked before the media type, so a folder keeps the folder icon whatever its type field
        // holds.
        if (media.isFolder() || media.isContainer()) {
            return R.drawable.ic_grid_filetype_folder;
        }
        MediaType type = media.mediaType;
        if (type == MediaType.MEDIA_IMAGE) {
            return R.drawable.ic_grid_filetype_images;
        }
        if (type == MediaType.MEDIA_VIDEO) {
            return R.drawable.ic_grid_filetype_videos;
        }
        if (type == MediaType.MEDIA_AUDIO || type == MediaType.MEDIA_PLAYLIST) {
            return R.drawable.ic_grid_filetype_music;
        }
        if (type == MediaType.DOCUMENT) {
            return R.drawable.ic_grid_filetype_documents;
        }
        return R.drawable.ic_grid_filetype_other;
    }

    public static Drawable getIcon(ContentMedia media, Context context) {
        // Resolves the id from getIconResource through the context's resources; callers that need
        // only the id can call getIconResource directly.
        return context.getResources().getDrawable(getIconResource(media));
    }
}
