/*
 * Maps lowercase file extensions to media types in a static table built once at class load;
 * getMediaType looks one up case-insensitively, and getExtensions lists them all.
 */
package com.telteno.mobile.backend.fsio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * File name extensions the app knows, and the media type each one is.
 */
public final class FileTypes {

    /**
     * LinkedHashMap keeps insertion order, so getExtensions lists image extensions first, then
     * video, audio, playlist and document ones; re-adding an extension in a later group would
     * change its type but not its position.
     */
    private static final Map<String, MediaType> TYPES = new LinkedHashMap<String, MediaType>();

    static {
        for (String ext : new String[] { "jpg", "jpeg", "png", "gif", "bmp", "webp", "heic" }) {
            TYPES.put(ext, MediaType.MEDIA_IMAGE);
        }
        for (String ext : new String[] { "mp4", "m4v", "3gp", "mov", "avi", "mkv", "webm" }) {
            TYPES.put(ext, MediaType.MEDIA_VIDEO);
        }
        for (String ext : new String[] { "mp3", "m4a", "aac", "wav", "ogg", "flac", "amr" }) {
            TYPES.put(ext, MediaType.MEDIA_AUDIO);
        }
        for (String ext : new String[] { "m3u", "pls" }) {
            TYPES.put(ext, MediaType.MEDIA_PLAYLIST);
        }
        for (String ext : new String[] { "txt", "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "odt" }) {
            TYPES.put(ext, MediaType.DOCUMENT);
        }
    }

    private FileTypes() {
    }

    public static List<String> getExtensions() {
        // A read-only copy made on each call, so callers cannot alter the table.
        return Collections.unmodifiableList(new ArrayList<String>(TYPES.keySet()));
    }

    /**
     * Null for an extension the app does not know.
     */
    public static MediaType getMediaType(String extension) {
        return extension == null ? null : TYPES.get(extension.toLowerCase(Locale.US));
    }
}
