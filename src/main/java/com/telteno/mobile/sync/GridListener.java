package com.telteno.mobile.sync;

/**
 * What a media adapter asks its owner: the selection and highlight modes, and where loaded counts
 * go.
 */
public interface GridListener {
    boolean isSelectionMode();

    boolean isHighlightMode();

    void onPositionSelected(int loadedCount);
}
