package com.telteno.mobile.sync.offline;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.SyncApplication;

import java.io.File;

/**
 * Where the offline copies are kept: one folder per item id under the storage root.
 */
public final class OfflineMediaStore {

    private OfflineMediaStore() {
    }

    static File getRoot() {
        File storageRoot = NetworkState.getStorageRoot();
        if (storageRoot == null) {
            storageRoot = SyncApplication.getAppContext().getFilesDir();
        }
        return new File(storageRoot, "offline");
    }

    public static File getFile(ContentMedia media) {
        return new File(new File(getRoot(), media.id), new File(media.name).getName());
    }

    public static String[] getKeptIds() {
        String[] ids = getRoot().list();
        return ids != null ? ids : new String[0];
    }

    /**
     * Deletes the kept copy of the item, if any.
     */
    public static void removeMedia(String id) {
        File folder = new File(getRoot(), id);
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        folder.delete();
    }
}
