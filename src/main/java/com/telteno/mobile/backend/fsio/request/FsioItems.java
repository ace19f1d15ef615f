/*
 * Turns one item object from the file service into a ContentMedia. toMedia passes the core fields
 * to the constructor, then fills size, flags, streams, renditions, metadata and collection
 * children on the result. Every key is read with an opt call, so missing keys give defaults rather
 * than exceptions. The class holds no state and cannot be instantiated; its only entry point is
 * the static toMedia.
 */
package com.telteno.mobile.backend.fsio.request;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.MediaMetadata;
import com.telteno.mobile.backend.fsio.MediaType;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;

/**
 * Reads the file service's item objects: {"path","id","key","type" (a MediaType key),"name",
 * "size","modified" (ms),"version","metadataVersion","starred","shared","deviceId","contentUrl",
 * "streams":[...],"renditions":["thumbnail","preview"],"metadata":{"title","artist","album",
 * "resolution","duration","coverArtSize"}}.
 */
public final class FsioItems {

    private FsioItems() {
    }

    public static ContentMedia toMedia(JSONObject item) {
        final String path = item.optString("path", null);
        final String name = item.optString("name", null);
        // The extension is the text after the last dot. "clip.final.mp4" gives "mp4", "README"
        // gives null, "a." gives "", and a null name gives null.
        final int dot = name != null ? name.lastIndexOf('.') : -1;
        // key falls back to the path, and type to "folder", when absent. "modified" becomes a Date
        // only when the key is present, otherwise null.
        final ContentMedia media = new ContentMedia(path, item.optString("id", null),
                item.optString("key", path), MediaType.fromKey(item.optString("type", "folder")), null, name,
                null, dot >= 0 ? name.substring(dot + 1) : null,
                item.has("modified") ? new Date(item.optLong("modified")) : null, item.optString("contentUrl", null),
                item.optString("deviceId", null), item.optLong("version"), item.optLong("version"));
        media.contentUrl = media.uri;
        media.size = item.optLong("size");
        media.starred = item.optBoolean("starred");
        media.hidden = item.optBoolean("hidden");
        media.shared = item.optBoolean("shared");
        media.deviceId = item.optString("deviceId", null);
        media.metadataVersion = item.optInt("metadataVersion");
        final JSONArray streams = item.optJSONArray("streams");
        // Streams are kept as the raw JSON array text rather than being parsed.
        media.streams = streams != null ? streams.toString() : null;
        final JSONArray renditions = item.optJSONArray("renditions");
        // Only renditions named "thumbnail" or "preview" are kept and others are ignored. If a
        // name repeats, the later entry wins.
        for (int i = 0; renditions != null && i < renditions.length(); i++) {
            final ContentMedia.Rendition rendition = new ContentMedia.Rendition(renditions.optString(i));
            if ("thumbnail".equals(rendition.name)) {
                media.thumbnail = rendition;
            } else if ("preview".equals(rendition.name)) {
                media.preview = rendition;
            }
        }
        final JSONObject metadata = item.optJSONObject("metadata");
        if (metadata != null) {
            media.metadata = new MediaMetadata();
            media.metadata.title = metadata.optString("title", null);
            media.metadata.artist = metadata.optString("artist", null);
            media.metadata.album = metadata.optString("album", null);
            media.metadata.resolution = metadata.optString("resolution", null);
            // duration stays null when absent, unlike the other numbers here, which default to 0.
            media.metadata.duration = metadata.has("duration") ? metadata.optLong("duration") : null;
            media.metadata.coverArtSize = metadata.optString("coverArtSize", null);
        }
        // A collection lists its items by path.
        final JSONArray items = item.optJSONArray("items");
        // Each child is a bare ContentMedia carrying only its path. For example,
        // "items":["/a","/b"] gives two children; with no "items" key, children is left unset.
        if (items != null) {
            media.children = new ArrayList<ContentMedia>();
            for (int i = 0; i < items.length(); i++) {
                final ContentMedia child = new ContentMedia();
                child.path = items.optString(i);
                media.children.add(child);
            }
        }
        return media;
    }
}
