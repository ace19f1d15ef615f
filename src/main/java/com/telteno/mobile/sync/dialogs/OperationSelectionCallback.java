/*
 * Receives the operation value picked in an operation selection dialog.
 */
package com.telteno.mobile.sync.dialogs;

public interface OperationSelectionCallback {
    public abstract void onOperationSelected(int operation);
}
