package com.telteno.mobile.sync.groupedgrid;

import com.telteno.mobile.sync.MainActivity;

final class SelectionModeCallback implements GroupedGridCallback
{
    final GroupedGridFragment fragment;
    final MainActivity activity;

    SelectionModeCallback(GroupedGridFragment gridFragment, MainActivity mainActivity)
    {
        fragment = gridFragment;
        activity = mainActivity;
    }

    @Override
    public final void onPositionSelected(int index)
    {
        // A load may end after another grid has replaced this one.
        if (!fragment.isAdded()) {
            return;
        }
        GroupedGridFragment.showEmptyText(fragment, index);

        fragment.updateTitle();
        GroupedGridFragment.restoreExpandedGroups(fragment);
        fragment.updateVisibleChildren();
    }

    //check model state and return true/false
    @Override
    public final boolean isSelectionMode()
    {
        return MainActivity.isActionsMenuOpen();
    }

    @Override
    public boolean isHighlightMode() { return false; }

    @Override
    public final void onGroupCountChanged(int count)
    {
        // groupCount is set before updateTitle runs; the same count is then passed to showEmptyText.
        fragment.groupCount = count;
        fragment.updateTitle();

        GroupedGridFragment.showEmptyText(fragment, count);
    }
}
