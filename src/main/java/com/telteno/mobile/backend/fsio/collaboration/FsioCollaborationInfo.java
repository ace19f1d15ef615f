/*
 * Immutable id and name pair; FsioJournalEntry leaves either null when the journal omits it.
 */
package com.telteno.mobile.backend.fsio.collaboration;

/**
 * A group space's id and name.
 */
public class FsioCollaborationInfo {
    private final String id;
    private final String name;

    public FsioCollaborationInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
