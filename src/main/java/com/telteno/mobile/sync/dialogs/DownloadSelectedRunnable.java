/*
 * Starts a download through the application object for each selected non-folder item of a
 * more-options dialog, logging and skipping folders, then shows a short toast and closes the
 * dialog.
 */
package com.telteno.mobile.sync.dialogs;

import android.widget.Toast;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.util.AppLog;

import java.util.Iterator;

final class DownloadSelectedRunnable implements Runnable {
    final MoreOptionsDialogFragment fragment;

    DownloadSelectedRunnable(MoreOptionsDialogFragment fragment) {
        super();
        this.fragment = fragment;
    }

    public final void run() {
        if (!fragment.selectedItems.isEmpty()) {
            SyncApplication application = (SyncApplication) fragment.getActivity().getApplication();
            Iterator iter = fragment.selectedItems.iterator();
            // The do-while with an explicit break is a plain pass over the selection that ends
            // when the iterator is exhausted.
            do {
                if (!iter.hasNext())
                    break;
                ContentMedia item = (ContentMedia) iter.next();
                if (item.isFolder())
                    AppLog.debug("MoreOptionsDialogFragment", (new StringBuilder("skipping download for selected folder ")).append(item.name).toString());
                else
                    application.downloadMedia(item);
            } while (true);
            // The toast appears whenever the selection was non-empty, even if every selected item
            // was a folder and nothing was downloaded.
            Toast.makeText(fragment.getActivity(), R.string.NOTIFICATION_DOWNLOAD_STARTED, Toast.LENGTH_SHORT).show();
        }
        fragment.dismiss();
    }
}
