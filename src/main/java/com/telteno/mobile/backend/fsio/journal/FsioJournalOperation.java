/*
 * Names the kinds of journal change; fromName matches names case-insensitively and turns null or
 * unknown text into Unsupported.
 */
package com.telteno.mobile.backend.fsio.journal;

public enum FsioJournalOperation {
    Create, Update, Rename, Delete, Resync, Unsupported;

    public static FsioJournalOperation fromName(String name) {
        for (FsioJournalOperation operation : values()) {
            if (operation != Unsupported && operation.name().equalsIgnoreCase(name)) {
                return operation;
            }
        }
        return Unsupported;
    }
}
