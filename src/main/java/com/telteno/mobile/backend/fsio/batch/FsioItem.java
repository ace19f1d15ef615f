package com.telteno.mobile.backend.fsio.batch;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.response.BatchResponse;

/**
 * One item of a many-item answer, with its own status.
 */
public class FsioItem {
    private final BatchResponse status;

    public FsioItem(BatchResponse status) {
        this.status = status;
    }

    public BatchResponse getStatus() {
        return status;
    }

    /**
     * @return the item as it is now, or null when its operation failed.
     */
    public ContentMedia getMedia() {
        return (ContentMedia) status.getResult();
    }
}
