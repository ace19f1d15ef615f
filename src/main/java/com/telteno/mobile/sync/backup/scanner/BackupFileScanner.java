package com.telteno.mobile.sync.backup.scanner;

import java.io.File;
import java.util.List;

/**
 * Looks for local files the server asked to back up again.
 */
public final class BackupFileScanner {
    private BackupFileScanner() {
    }

    /**
     * Counts the files found at the given local paths; a folder counts the files under it.
     */
    public static int scanFiles(List<String> paths) {
        int found = 0;
        for (String path : paths) {
            found += count(new File(path));
        }
        return found;
    }

    private static int count(File file) {
        if (file.isFile()) {
            return 1;
        }
        int found = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                found += count(child);
            }
        }
        return found;
    }
}
