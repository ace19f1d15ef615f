/*
 * Handles a tap on an entry in a file list dialog: looks up the File mapped to the tapped view,
 * hands it to the registered listener if there is one, then closes the dialog.
 */
package com.telteno.mobile.sync.dialogs;

import android.app.Dialog;
import android.view.View;

import java.io.File;

final class FileListClickListener implements android.view.View.OnClickListener {
    final FileListDialogFragment fragment;

    FileListClickListener(FileListDialogFragment fragment) {
        super();
        this.fragment = fragment;
    }

    public final void onClick(View v) {
        File selectedFile = (File) fragment.fileByView.get(v);
        Dialog dialog = fragment.getDialog();
        if (null != fragment.fileSelectedListener) {
            fragment.fileSelectedListener.onFileSelected(selectedFile);
        }
        // Dismissal comes after the callback, so the listener sees the selection while the dialog
        // is still up.
        if (null != dialog)
            dialog.dismiss();
    }
}
