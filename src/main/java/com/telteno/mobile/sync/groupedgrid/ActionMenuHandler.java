/*
 * Maps a chosen operation id from the operations dialog to a grid action on the held fragment: the
 * expand-all title id expands every group and the collapse-all title id collapses them.
 */
package com.telteno.mobile.sync.groupedgrid;

import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.dialogs.OperationSelectionCallback;

final class ActionMenuHandler implements OperationSelectionCallback
{
    final GroupedGridFragment fragment;

    ActionMenuHandler(GroupedGridFragment gridFragment)
    {
        fragment = gridFragment;
    }

    //interface implement, do action for passed id
    @Override
    public final void onOperationSelected(int id)
    {
        // Any other id falls through with no effect.
        if (id == R.string.ACTION_EXPAND_ALL_TITLE)
        {
            GroupedGridFragment.expandAllGroups(fragment);
        }
        else if (id == R.string.ACTION_COLLAPSE_ALL_TITLE)
        {
            GroupedGridFragment.collapseAllGroups(fragment);
        }
    }
}
