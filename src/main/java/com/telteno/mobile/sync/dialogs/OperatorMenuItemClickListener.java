/*
 * Handles taps in the operator activity's menu dialog: it always closes the dialog first, then
 * position 0 refreshes the OperatorActivity and position 1 opens the about screen; other positions
 * only close.
 */
package com.telteno.mobile.sync.dialogs;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.telteno.mobile.sync.AboutActivity;
import com.telteno.mobile.sync.OperatorActivity;
import com.telteno.mobile.sync.util.AppLog;

final class OperatorMenuItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    final OperatorActivityMenuDialog dialog;

    OperatorMenuItemClickListener(OperatorActivityMenuDialog dialog) {
        super();
        this.dialog = dialog;
    }

    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        dialog.dismiss();
        // Switches on row position, not id, so it depends on menu order: refresh first, about
        // second.
        switch(position) {
        case 0:
            AppLog.debug("OperatorActivityMenuDialog", "User selected refresh.");
            ((OperatorActivity)dialog.getActivity()).refresh();
            break;

        case 1:
            AppLog.debug("OperatorActivityMenuDialog", "User selected about.");
            Intent intentAbout = new Intent(dialog.getActivity(), AboutActivity.class);
            dialog.startActivity(intentAbout);
            break;
        }
    }
}
