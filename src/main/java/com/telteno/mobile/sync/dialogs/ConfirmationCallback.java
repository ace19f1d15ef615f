package com.telteno.mobile.sync.dialogs;

/**
 * Told how BackupOperationConfirmationDialog was closed: whether its option was checked and
 * whether the positive button was pressed.
 */
public interface ConfirmationCallback {
    public void onOperationConfirmed(boolean checked, boolean positive);
}
