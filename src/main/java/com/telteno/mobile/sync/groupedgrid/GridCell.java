/*
 * One column cell of a grid row built by GroupedGridAdapter. It holds a single item view and
 * answers screen-coordinate hit tests for findChildIndex. It keeps one click listener, which it
 * replaces only when the cell is reused for a different item.
 */
package com.telteno.mobile.sync.groupedgrid;

import android.content.Context;
import android.widget.LinearLayout;

final class GridCell extends LinearLayout {
    private ItemClickListener clickListener;
    final GroupedGridAdapter adapter;

    public GridCell(GroupedGridAdapter adapter, Context context) {
        super(context);
        this.adapter = adapter;
        // Vertical, so the item view added without layout params fills the cell's width.
        setOrientation(VERTICAL);
    }

    /**
     * Compares against the cell's on-screen position, so x and y must be screen coordinates; a
     * point exactly on the right or bottom edge still counts as inside.
     */
    public final boolean containsPoint(int x, int y) {
        int[] location = new int[2];
        this.getLocationOnScreen(location);
        int absX = location[0];
        int absY = location[1];
        int width = this.getWidth();
        int height = this.getHeight();
        return x >= absX && x <= absX + width && y >= absY && y <= absY + height;
    }

    public final void bindClickListener(GroupedGridView view, int groupIndex, int rowIndex, int itemIndex) {
        // The listener is reused while all three indices match, so rebinding a recycled row to the
        // same item creates nothing new.
        if (this.clickListener == null || this.clickListener.groupIndex != groupIndex || this.clickListener.itemIndex != itemIndex || this.clickListener.rowIndex != rowIndex) {
            this.clickListener = new ItemClickListener(this.adapter, view, groupIndex, rowIndex, itemIndex);
            super.setOnClickListener(this.clickListener);
            super.setOnLongClickListener(this.clickListener);
        }
    }
}
