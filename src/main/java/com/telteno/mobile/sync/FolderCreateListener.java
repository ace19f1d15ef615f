/*
 * Turns a folder name typed in the create-folder dialog into a folder creation request. The name
 * is appended to the path ActionsMenuController stored at the menu click and rewritten for device
 * paths. The request then goes out through the application's FSIO client with a
 * ContentCreateCallback given the folder-creation error string.
 */
package com.telteno.mobile.sync;

import com.telteno.mobile.backend.fsio.request.FolderRequest;
import com.telteno.mobile.backend.fsio.request.RemotePath;
import com.telteno.mobile.sync.dialogs.FolderNameCallback;
import com.telteno.mobile.sync.util.AppLog;
import com.telteno.mobile.sync.util.StringUtils;

final class FolderCreateListener implements FolderNameCallback {

    FolderCreateListener(ActionsMenuController controller) {
        super();
        this.controller = controller;
    }

    @Override
    public final void onNameEntered(String foldername) {
        // selectedMediaPath is set by onMenuItemClicked before the dialog opens. Checking for a
        // trailing slash avoids a doubled separator: "/a/" plus "x" and "/a" plus "x" both give
        // "/a/x".
        String currentMediaPath = controller.selectedMediaPath;
        if(currentMediaPath.endsWith("/")) {
            currentMediaPath = currentMediaPath + foldername;
        } else {
            currentMediaPath = currentMediaPath + "/" + foldername;
        }

        // A device path without "files" is cut after its first segment and gets a files folder, so
        // "/d/p/x" becomes "/d/files/x" and any middle segments are dropped.
        if(StringUtils.isDevicePath(currentMediaPath) && !currentMediaPath.contains("files")) {
            int secondSlash = currentMediaPath.indexOf("/", 1);
            currentMediaPath = currentMediaPath.substring(0, secondSlash) + "/files/" + foldername;
        }

        AppLog.debug("ActionsMenuConfig", "attempting to create folder: " + currentMediaPath);

        RemotePath path = new RemotePath(currentMediaPath);
        FolderRequest request = new FolderRequest(path);

        ((SyncApplication)SyncApplication.getAppContext()).getFsioClient().send(request,
                new ContentCreateCallback(controller, null, R.string.ERROR_FOLDER_CREATION_FAILED_TITLE));
    }

    final ActionsMenuController controller;
}
