/*
 * Closes the sort dialog on the done button; each choice was already saved as it was made.
 */
package com.telteno.mobile.sync.dialogs;

import android.view.View;

final class SortDoneClickListener implements View.OnClickListener {

    final SortOptionsDialogFragment fragment;

    SortDoneClickListener(final SortOptionsDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.dismiss();
        
    }
}
