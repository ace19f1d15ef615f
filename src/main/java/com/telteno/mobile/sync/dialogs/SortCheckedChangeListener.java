/*
 * Forwards each change of the checked sort-by radio option to the dialog's shared handler, which
 * combines it with the current direction button.
 */
package com.telteno.mobile.sync.dialogs;

import android.widget.RadioGroup;

final class SortCheckedChangeListener implements RadioGroup.OnCheckedChangeListener{

    final SortOptionsDialogFragment fragment;

    SortCheckedChangeListener(final SortOptionsDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        SortOptionsDialogFragment.onSortSelectionChanged(fragment, checkedId);
    }

}
