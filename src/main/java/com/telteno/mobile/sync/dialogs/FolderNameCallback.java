package com.telteno.mobile.sync.dialogs;

/**
 * Receives the name accepted in CreateFsioContentDialogFragment.
 */
public interface FolderNameCallback {
    public void onNameEntered(String name);
}
