package com.telteno.mobile.sync.offline;

import com.telteno.mobile.backend.fsio.ContentMedia;

import java.io.File;

/**
 * Finds the complete offline copy of an item.
 */
public class OfflineCache {

    /**
     * Null unless the item is marked offline and its kept copy has the item's full size.
     */
    public static File getFile(ContentMedia media) {
        if (media.getOfflineState() != 1 && media.getOfflineState() != 2) {
            return null;
        }
        File file = OfflineMediaStore.getFile(media);
        return file.isFile() && file.length() == media.size ? file : null;
    }
}
