/*
 * Takes the path typed into the create-folder dialog and, when it begins with "/", sends a
 * FolderRequest for that path through the application's client, with a FolderCreateCallback bound
 * to this listener.
 */
package com.telteno.mobile.sync;

import com.telteno.mobile.backend.fsio.request.FolderRequest;
import com.telteno.mobile.backend.fsio.request.RemotePath;
import com.telteno.mobile.sync.util.AppLog;

class CreateFolderListener extends SyncDialog.QueryDialogListener {
	final MainActivity activity;

	CreateFolderListener(MainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onTextEntered(String folderpath) {
		// Any other input, including an empty string, is only logged: no request is sent and the
		// user sees nothing.
		if(folderpath.startsWith("/")) {
			AppLog.debug(MainActivity.TAG, "about to create folder: " + folderpath);
			RemotePath entry = new RemotePath(folderpath);
			FolderRequest folderRequest = new FolderRequest(entry);
			((SyncApplication) activity
					.getApplication()).getFsioClient().send(folderRequest,
			new FolderCreateCallback(this));
		} else {
			AppLog.error(MainActivity.TAG, "not a valid folder prefix"); }
	}
}
