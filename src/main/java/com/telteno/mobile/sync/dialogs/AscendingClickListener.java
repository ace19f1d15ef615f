/*
 * Click handler for the ascending button: it marks ascending as selected in the sort dialog, then
 * saves and applies the sort using the currently checked radio option.
 */
package com.telteno.mobile.sync.dialogs;

import android.view.View;

final class AscendingClickListener implements View.OnClickListener {
    final SortOptionsDialogFragment fragment;

    AscendingClickListener(final SortOptionsDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.selectAscending();
        int checkedButtonId = fragment.sortByRadioGroup.getCheckedRadioButtonId();
        SortOptionsDialogFragment.onSortSelectionChanged(fragment, checkedButtonId);
    }

}
