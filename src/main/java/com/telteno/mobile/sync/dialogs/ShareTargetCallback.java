/*
 * Receives the string chosen in a share list dialog.
 */
package com.telteno.mobile.sync.dialogs;

public interface ShareTargetCallback {

    public void onItemSelected(final String selection);

}
