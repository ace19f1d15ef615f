/*
 * Click handler for the descending button: it marks descending as selected, then passes the
 * checked sort-by option on so the dialog saves and applies the descending order.
 */
package com.telteno.mobile.sync.dialogs;

import android.view.View;

final class DescendingClickListener implements View.OnClickListener {
    final SortOptionsDialogFragment fragment;

    DescendingClickListener(final SortOptionsDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.selectDescending();
        int checkedButtonId = fragment.sortByRadioGroup.getCheckedRadioButtonId();
        SortOptionsDialogFragment.onSortSelectionChanged(fragment, checkedButtonId);
    }

}
