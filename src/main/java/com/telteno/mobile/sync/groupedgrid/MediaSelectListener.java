package com.telteno.mobile.sync.groupedgrid;

import com.telteno.mobile.backend.fsio.ContentMedia;

/**
 * Receives a tapped grid item and its row.
 */
public interface MediaSelectListener {
    void onMediaSelected(ContentMedia media, int position);
}
