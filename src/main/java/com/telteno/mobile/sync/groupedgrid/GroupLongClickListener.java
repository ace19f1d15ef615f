/*
 * Header long-press listener that opens the expand/collapse dialog for the grid's fragment,
 * reached through the callback when it is a GroupedGridFragmentListener.
 */
package com.telteno.mobile.sync.groupedgrid;

import android.view.View;
import android.view.ViewGroup;

/**
 * A long press on a group header offers expand all and collapse all.
 */
final class GroupLongClickListener implements View.OnLongClickListener {
    final GroupedGridAdapter adapter;
    final ViewGroup parent;
    final int groupPosition;

    GroupLongClickListener(GroupedGridAdapter adapter, ViewGroup parent, int groupPosition) {
        this.adapter = adapter;
        this.parent = parent;
        this.groupPosition = groupPosition;
    }

    @Override
    public final boolean onLongClick(View view) {
        // As with taps, the parent must be a GroupedGridView.
        FragmentCallback callback = ((GroupedGridView) parent).getGridListener();
        // Any other callback, or none, returns false, so the long press is not consumed.
        if (callback instanceof GroupedGridFragmentListener) {
            GroupedGridFragment.showExpandCollapseDialog(((GroupedGridFragmentListener) callback).fragment);
            return true;
        }
        return false;
    }
}
