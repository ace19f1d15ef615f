/*
 * Parses one journal change eagerly in its constructor: absent fields fall back to defaults, and
 * the nested collaboration and item objects become FsioCollaborationInfo and ContentMedia. Readers
 * then take the parsed values from the public fields or the getters.
 */
package com.telteno.mobile.backend.fsio.journal;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.MediaType;
import com.telteno.mobile.backend.fsio.collaboration.FsioCollaborationInfo;
import com.telteno.mobile.backend.fsio.request.FsioItems;

import org.json.JSONObject;

/**
 * One change in the journal: {"id","operation","type","path","newPath","version","key",
 * "collaboration":{"id","name"},"item":{...}}. The item, present for creates and updates, describes
 * the entry as it is after the change.
 */
public class FsioJournalEntry {
    public final long id;
    public final FsioJournalOperation operation;
    public final MediaType type;
    public final String path;
    public final String newPath;
    public final long version;
    private final String key;
    private final FsioCollaborationInfo collaboration;
    private final ContentMedia media;

    public FsioJournalEntry(JSONObject json) {
        // A missing id, like a missing version, reads as 0.
        id = json.optLong("id");
        // A missing operation reads as "" and, like any unknown name, becomes Unsupported.
        operation = FsioJournalOperation.fromName(json.optString("operation"));
        // A missing type counts as a folder, while an unknown key gives a null type.
        type = MediaType.fromKey(json.optString("type", "folder"));
        path = json.optString("path", null);
        newPath = json.optString("newPath", null);
        version = json.optLong("version");
        // Falls back to the path when no key is given, and to null when neither is.
        key = json.optString("key", path);
        final JSONObject collab = json.optJSONObject("collaboration");
        collaboration = collab != null ? new FsioCollaborationInfo(collab.optString("id", null),
                collab.optString("name", null)) : null;
        final JSONObject item = json.optJSONObject("item");
        media = item != null ? FsioItems.toMedia(item) : null;
    }

    public FsioJournalOperation getOperation() {
        return operation;
    }

    public String getKey() {
        return key;
    }

    public FsioCollaborationInfo getCollaboration() {
        return collaboration;
    }

    /**
     * @return the item after the change, or null for deletes and renames.
     */
    public ContentMedia getMedia() {
        return media;
    }
}
