/*
 * Builds a plain dialog whose ListView shows two labels from menuItems; the adapter and the item
 * click listener both receive this fragment, so the list's order fixes the positions, 0 for
 * refresh and 1 for About.
 */
package com.telteno.mobile.sync.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;

import com.telteno.mobile.sync.OperatorActivity;
import com.telteno.mobile.sync.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu of the provider sign-in page: refresh the page, or open About.
 */
public class OperatorActivityMenuDialog extends DialogFragment {
    private static final String TAG = "OperatorActivityMenuDialog";

    final List menuItems = new ArrayList();

    public static void show(OperatorActivity activity) {
        new OperatorActivityMenuDialog().show(activity.getSupportFragmentManager(), TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Cleared first, so building the dialog again does not duplicate the entries.
        menuItems.clear();
        menuItems.add(getString(R.string.OPERATOR_MENU_REFRESH));
        menuItems.add(getString(R.string.SIDEBAR_ABOUT_TITLE));
        ListView list = new ListView(getActivity());
        list.setAdapter(new OperatorMenuAdapter(this));
        list.setOnItemClickListener(new OperatorMenuItemClickListener(this));
        Dialog dialog = new Dialog(getActivity());
        dialog.setTitle(R.string.PRODUCT_NAME_LONG);
        dialog.setContentView(list);
        return dialog;
    }
}
