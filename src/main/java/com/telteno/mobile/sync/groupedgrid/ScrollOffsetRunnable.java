package com.telteno.mobile.sync.groupedgrid;

/**
 * Scrolls the grid by the growth of its top padding, so the shown items keep their place.
 */
final class ScrollOffsetRunnable implements Runnable {
    final GroupedGridFragment fragment;
    private final int oldPadding;
    private final int newPadding;

    ScrollOffsetRunnable(GroupedGridFragment fragment, int oldPadding, int newPadding) {
        this.fragment = fragment;
        this.oldPadding = oldPadding;
        this.newPadding = newPadding;
    }

    @Override
    public final void run() {
        if (fragment.gridView != null) {
            fragment.gridView.scrollListBy(newPadding - oldPadding);
        }
    }
}
