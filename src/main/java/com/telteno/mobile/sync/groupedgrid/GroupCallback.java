/*
 * Grid listener handed to each group's MediaGridAdapter. It never highlights and follows the
 * activity's actions menu for selection mode. On a selected position it sends a load notice,
 * either at once to the secondary listener or, debounced, to the primary one.
 */
package com.telteno.mobile.sync.groupedgrid;

import com.telteno.mobile.sync.GridListener;
import com.telteno.mobile.sync.MainActivity;

final class GroupCallback implements GridListener {
    final GroupProvider provider;
    final ExpandableGroup group;

    GroupCallback(GroupProvider provider, ExpandableGroup group) {
        this.provider = provider;
        this.group = group;
    }

    @Override
    public final boolean isHighlightMode() {
        return false;
    }

    @Override
    public final boolean isSelectionMode() {
        return MainActivity.isActionsMenuOpen();
    }

    @Override
    public final void onPositionSelected(int index) {
        this.group.setInitialPosition(Integer.MIN_VALUE);
        if (this.provider.hasSecondaryListener()) {
            this.provider.secondaryListener.onLoaded();
        } else {
            // Dropping pending posts first means a burst of selections within 100 ms yields a
            // single onLoaded.
            this.provider.handler.removeCallbacksAndMessages(null);
            this.provider.handler.postDelayed(new DelayedNotifier(this.provider), 100L);
        }

    }
}
