/*
 * Builds a two-button dialog from four string arguments and gives both buttons the same listener,
 * which tells them apart by the button argument, DialogInterface.BUTTON_POSITIVE or
 * BUTTON_NEGATIVE. The listener is read when the dialog is built, so it must be set before
 * onCreateDialog runs; a null listener makes both buttons just close.
 */
package com.telteno.mobile.sync.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;

import com.telteno.mobile.sync.R;

/**
 * Two-button question about diagnostics logs; both buttons go to the listener.
 */
public class LogConfirmationDialog extends DialogFragment {
    public static final String ARG_TITLE = "LogConfirmationDialog.title";
    public static final String ARG_MESSAGE = "LogConfirmationDialog.message";
    public static final String ARG_POSITIVE_BUTTON = "LogConfirmationDialog.positive";
    public static final String ARG_NEGATIVE_BUTTON = "LogConfirmationDialog.negative";

    /**
     * Held only in this field; an instance recreated by the framework starts with null.
     */
    private DialogInterface.OnClickListener listener;

    public void setListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        return new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.DIALOG_THEME))
                .setTitle(args.getString(ARG_TITLE))
                .setMessage(args.getString(ARG_MESSAGE))
                .setPositiveButton(args.getString(ARG_POSITIVE_BUTTON), listener)
                .setNegativeButton(args.getString(ARG_NEGATIVE_BUTTON), listener)
                .create();
    }
}
