package com.telteno.mobile.sync.backup.folder;

import java.util.HashMap;

/**
 * Receives the folder observers once they are set up: folder path to FolderObserver.
 */
public interface BackupFolderListener {
    void setBackupFolderObservers(HashMap observers);
}
