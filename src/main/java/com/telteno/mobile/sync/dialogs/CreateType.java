package com.telteno.mobile.sync.dialogs;

/**
 * What CreateFsioContentDialogFragment asks a name for.
 */
public enum CreateType {
    FOLDER,
    COLLECTION,
    GROUPSPACE
}
