/*
 * Header click listener bound to one group position. On click it fetches the grid's
 * FragmentCallback and passes the position on, doing nothing when no callback is set.
 */
package com.telteno.mobile.sync.groupedgrid;

import android.view.View;
import android.view.ViewGroup;

/**
 * A tap on a group header, handed to the grid's FragmentCallback.
 */
final class GroupClickListener implements View.OnClickListener {
    final GroupedGridAdapter adapter;
    final ViewGroup parent;
    final int groupPosition;

    GroupClickListener(GroupedGridAdapter adapter, ViewGroup parent, int groupPosition) {
        this.adapter = adapter;
        this.parent = parent;
        this.groupPosition = groupPosition;
    }

    @Override
    public final void onClick(View view) {
        // The parent must be a GroupedGridView, or the cast throws.
        FragmentCallback callback = ((GroupedGridView) parent).getGridListener();
        if (callback != null) {
            callback.onGroupClick(groupPosition);
        }
    }
}
