package com.telteno.mobile.sync.metadata;

/**
 * Told when refreshed metadata is in place, or why it is not.
 */
public interface MetadataListener {
    void onMetadataUpdated();

    void onMetadataUpdateError(int error);
}
