package com.telteno.mobile.sync.share;

/**
 * Told when a share has used the selection, so the caller can clear it and close its menu.
 */
public interface ShareCallback {
    public void onActionsChanged();
}
