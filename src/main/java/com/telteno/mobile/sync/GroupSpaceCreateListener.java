/*
 * When the name dialog returns a name, sends a create-collaboration request through the
 * application's file-service client. ContentCreateCallback gets the reply, tagged with the
 * collaboration item type and the group-space failure title for its error.
 */
package com.telteno.mobile.sync;

import com.telteno.mobile.backend.fsio.request.CreateCollaborationRequest;
import com.telteno.mobile.sync.dialogs.FolderNameCallback;

/**
 * Creates a group space with the entered name.
 */
final class GroupSpaceCreateListener implements FolderNameCallback {
    final ActionsMenuController controller;

    GroupSpaceCreateListener(ActionsMenuController controller) {
        this.controller = controller;
    }

    @Override
    public final void onNameEntered(String name) {
        ((SyncApplication) SyncApplication.getAppContext()).getFsioClient().send(
                new CreateCollaborationRequest(name),
                new ContentCreateCallback(controller, ItemType.COLLABORATIONS,
                        R.string.ERROR_GROUP_SPACE_CREATION_FAILED_TITLE));
    }
}
