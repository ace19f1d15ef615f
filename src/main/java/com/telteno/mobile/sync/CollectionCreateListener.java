/*
 * Turns a name entered in the folder-name dialog into a request that creates a collection.
 */
package com.telteno.mobile.sync;

import com.telteno.mobile.backend.fsio.collection.FsioCreateCollectionResponse;
import com.telteno.mobile.sync.dialogs.FolderNameCallback;

/**
 * Creates a collection with the entered name.
 */
final class CollectionCreateListener implements FolderNameCallback {
    final ActionsMenuController controller;

    CollectionCreateListener(ActionsMenuController controller) {
        this.controller = controller;
    }

    /**
     * The outcome goes to ContentCreateCallback with COLLECTIONS and the collection error title,
     * so failures get the collection wording and successes reload the controller's grid.
     */
    @Override
    public final void onNameEntered(String name) {
        ((SyncApplication) SyncApplication.getAppContext()).getFsioClient().send(
                new FsioCreateCollectionResponse(name),
                new ContentCreateCallback(controller, ItemType.COLLECTIONS,
                        R.string.ERROR_COLLECTION_CREATION_FAILED_TITLE_ANDROID));
    }
}
