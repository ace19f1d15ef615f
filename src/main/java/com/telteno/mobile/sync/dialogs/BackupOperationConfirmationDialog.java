/*
 * Builds a confirmation dialog entirely from string arguments: title, message, optional checkbox
 * label and the two button labels. Without ARG_OPTION the checkbox is hidden, and without
 * ARG_POSITIVE only the negative button exists. Both buttons route through report, which tells the
 * callback the checkbox state and which button was pressed. The callback lives only in a field set
 * through setCallback, so a fragment instance recreated by the framework starts with none and
 * ignores presses.
 */
package com.telteno.mobile.sync.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telteno.mobile.sync.R;

/**
 * Asks to confirm a backup operation, optionally with a checkbox. The callback learns whether the
 * box was checked and whether the positive button was pressed.
 */
public class BackupOperationConfirmationDialog extends DialogFragment {
    public static final String ARG_TITLE = "BackupOperationConfirmationDialog.title";
    public static final String ARG_MESSAGE = "BackupOperationConfirmationDialog.message";
    public static final String ARG_OPTION = "BackupOperationConfirmationDialog.option";
    public static final String ARG_POSITIVE = "BackupOperationConfirmationDialog.positive";
    public static final String ARG_NEGATIVE = "BackupOperationConfirmationDialog.negative";

    /**
     * Null means button presses are silently dropped.
     */
    private ConfirmationCallback callback;
    /**
     * Kept so report can read it; a hidden box stays unchecked, so report then passes false.
     */
    private CheckBox option;

    public void setCallback(ConfirmationCallback callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        ContextThemeWrapper context = new ContextThemeWrapper(getActivity(), R.style.DIALOG_THEME);
        View layout = LayoutInflater.from(context).inflate(R.layout.backup_operation_confirmation, null);
        ((TextView) layout.findViewById(R.id.selectionDialogText)).setText(args.getString(ARG_MESSAGE));
        option = (CheckBox) layout.findViewById(R.id.selectionDialogCheckBox);
        // A null option label hides the box instead of showing an empty one.
        if (args.getString(ARG_OPTION) != null) {
            option.setText(args.getString(ARG_OPTION));
        } else {
            option.setVisibility(View.GONE);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(args.getString(ARG_TITLE)).setView(layout)
                .setNegativeButton(args.getString(ARG_NEGATIVE), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        report(false);
                    }
                });
        // Without a positive label the dialog can only be refused or dismissed.
        if (args.getString(ARG_POSITIVE) != null) {
            builder.setPositiveButton(args.getString(ARG_POSITIVE), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    report(true);
                }
            });
        }
        return builder.create();
    }

    /**
     * Back or an outside tap calls no button listener, so the callback hears nothing in that case.
     */
    void report(boolean positive) {
        if (callback != null) {
            callback.onOperationConfirmed(option.isChecked(), positive);
        }
    }
}
