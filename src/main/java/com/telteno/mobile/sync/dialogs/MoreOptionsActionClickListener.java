/*
 * Binds a view click to one more-options action, so tapping the view calls that action's execute;
 * the stored fragment is not used when handling the click.
 */
package com.telteno.mobile.sync.dialogs;

import android.view.View;

final class MoreOptionsActionClickListener implements android.view.View.OnClickListener {
    final MoreOptionsAction action;
    final MoreOptionsDialogFragment fragment;

    MoreOptionsActionClickListener(MoreOptionsDialogFragment fragment, MoreOptionsAction action) {
        super();
        this.fragment = fragment;
        this.action = action;
    }

    public final void onClick(View v) {
        action.execute();
    }
}
