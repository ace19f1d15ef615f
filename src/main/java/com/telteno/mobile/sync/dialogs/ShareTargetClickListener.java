/*
 * Maps the clicked view back to its share target through the fragment's view-to-item map, reports
 * it to the callback if one is set, then dismisses the dialog.
 */
package com.telteno.mobile.sync.dialogs;

import android.app.Dialog;
import android.view.View;

final class ShareTargetClickListener implements View.OnClickListener {

    final ShareListDialogFragment fragment;

    ShareTargetClickListener(final ShareListDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        final String target = fragment.itemsByView.get(v);
        final Dialog dialog = fragment.getDialog();

        if(fragment.callback != null) {
            fragment.callback.onItemSelected(target);
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
