/*
 * Lists the regular files of the local folder named in ARG_FOLDER, one row each with name and
 * formatted size. Each row is remembered in fileByView and given a click listener that receives
 * this fragment, so a tap can be mapped back to its File and passed to fileSelectedListener. The
 * listener is set through the setter and is not saved with the arguments.
 */
package com.telteno.mobile.sync.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.Formatter;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telteno.mobile.sync.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists the files of a local folder; the tapped file goes to the listener.
 */
public class FileListDialogFragment extends DialogFragment {
    public static final String ARG_FOLDER = "FileListDialogFragment.folder";

    public interface FileSelectedListener {
        public void onFileSelected(File file);
    }

    /**
     * Row view to File; filled while building the dialog and package-visible, like the listener,
     * so the row click listener can use it.
     */
    final Map fileByView = new HashMap();
    FileSelectedListener fileSelectedListener;

    public void setFileSelectedListener(FileSelectedListener listener) {
        fileSelectedListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ContextThemeWrapper context = new ContextThemeWrapper(getActivity(), R.style.DIALOG_THEME);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        // listFiles returns null when the path is not a readable directory; the dialog is then
        // empty.
        File[] files = new File(getArguments().getString(ARG_FOLDER)).listFiles();
        if (files != null) {
            for (File file : files) {
                // Subfolders are skipped, so only regular files can be picked.
                if (!file.isFile()) {
                    continue;
                }
                View row = LayoutInflater.from(context).inflate(R.layout.file_list_item, list, false);
                ((TextView) row.findViewById(R.id.fileListDialogFileName)).setText(file.getName());
                ((TextView) row.findViewById(R.id.fileListDialogFileSize))
                        .setText(Formatter.formatFileSize(context, file.length()));
                row.setOnClickListener(new FileListClickListener(this));
                fileByView.put(row, file);
                list.addView(row);
            }
        }
        // No title or buttons; the dialog closes by back, an outside tap, or whatever the row
        // listener does.
        return new AlertDialog.Builder(context).setView(list).create();
    }
}
