/*
 * Re-expands the saved groups, scrolls the grid to the saved item and offset, then refreshes
 * visible children and the sticky header; expanding comes first because flat list positions count
 * expanded rows.
 */
package com.telteno.mobile.sync.groupedgrid;

final class ScrollRestoreTask implements Runnable
{
    final GroupedGridFragment fragment;

    ScrollRestoreTask(GroupedGridFragment gridFragment)
    {
        fragment = gridFragment;
    }

    //rebuild groups and restore the last scroll position
    @Override
    public final void run()
    {
        GroupedGridFragment.restoreExpandedGroups(fragment);
        fragment.gridView.setSelectionFromTop(fragment.lastScrollPosition, fragment.lastScrollOffset - fragment.gridView.getPaddingTop());
        fragment.updateVisibleChildren();
        fragment.stickyGrid.refresh();
    }
}
