/*
 * Shows an optional title and one row per operation, each operation being a string resource id
 * used as the row text. Each row is stored in operationByView with its id and given a click
 * listener that receives this fragment, so the tapped row can be mapped back to its id. The
 * callback is static, shared by all instances, and set with setCallback.
 */
package com.telteno.mobile.sync.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telteno.mobile.sync.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Offers a list of operations, each named by a string resource id; the chosen id goes to the
 * callback.
 */
public class OperationSelectionDialogFragment extends DialogFragment {
    public static final String ARG_TITLE = "OperationSelectionDialogFragment.title";
    public static final String ARG_OPERATIONS = "OperationSelectionDialogFragment.operations";

    /**
     * Static, so it survives recreation; each setCallback call replaces the previous one.
     */
    static OperationSelectionCallback selectionCallback;

    final Map operationByView = new HashMap();

    public static void setCallback(OperationSelectionCallback callback) {
        selectionCallback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ContextThemeWrapper context = new ContextThemeWrapper(getActivity(), R.style.DIALOG_THEME);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        // The argument must be present, since the loop iterates it directly.
        ArrayList<Integer> operations = getArguments().getIntegerArrayList(ARG_OPERATIONS);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (Integer operation : operations) {
            TextView row = new TextView(context);
            // setText with an int treats it as a string resource id, so each entry must be a valid
            // one.
            row.setText(operation.intValue());
            row.setPadding(padding, padding, padding, padding);
            row.setOnClickListener(new OperationSelectionClickListener(this));
            operationByView.put(row, operation);
            list.addView(row);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(list);
        String title = getArguments().getString(ARG_TITLE);
        // The title is optional; without it the dialog has none.
        if (title != null) {
            builder.setTitle(title);
        }
        return builder.create();
    }
}
