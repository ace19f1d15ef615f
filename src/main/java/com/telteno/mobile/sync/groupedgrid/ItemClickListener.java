/*
 * Click and long-click handler for one grid cell, bound to fixed group, row and item indices. A
 * click in selection mode toggles the item's selection in the provider, along with its checkbox
 * and overlay. A long click outside selection mode clears the selection, opens the actions menu
 * and selects the pressed item. Parent links and headers are never toggled, and roots are not
 * picked by a long click.
 */
package com.telteno.mobile.sync.groupedgrid;

import android.view.View;
import android.widget.ImageView;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.MainActivity;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.util.AppLog;

final class ItemClickListener implements View.OnClickListener, View.OnLongClickListener {
    final int groupIndex;
    final int itemIndex;
    final int rowIndex;
    final GroupedGridAdapter adapter;
    private final GroupedGridView gridView;

    public ItemClickListener(GroupedGridAdapter adapter, GroupedGridView gridView, int groupIndex, int rowIndex, int itemIndex) {
        this.adapter = adapter;
        this.groupIndex = groupIndex;
        this.itemIndex = itemIndex;
        this.rowIndex = rowIndex;
        this.gridView = gridView;
    }

    @Override
    public final void onClick(View view) {
        AppLog.debug("SortedGridDatabaseAdapter", "item clicked");
        // Looked up at click time, so it reflects whatever the group holds at this index now, not
        // at bind time.
        ContentMedia media = this.adapter.provider.getMedia(this.groupIndex, this.itemIndex);
        if (this.adapter.callback.isSelectionMode() && !media.isParentLink() && !media.isHeader()) {
            ImageView checkbox = (ImageView) view.findViewById(R.id.gridColumnImageSelectedCheckbox);
            ImageView overlay = (ImageView) view.findViewById(R.id.gridColumnImageSelectedOverlay);
            // The checkbox's selected state, not the provider, decides which way the toggle goes.
            if (checkbox.isSelected()) {
                this.adapter.provider.setSelected(media, false);
                checkbox.setSelected(false);
                overlay.setVisibility(View.GONE);
            } else {
                this.adapter.provider.setSelected(media, true);
                checkbox.setSelected(true);
                overlay.setVisibility(View.VISIBLE);
            }
        }

        // Runs whether or not selection mode is on, and gets the row index rather than the item
        // index.
        MediaSelectListener handler = this.gridView.getItemClickHandler();
        handler.onMediaSelected(media, this.rowIndex);
    }

    @Override
    public final boolean onLongClick(View view) {
        if (!this.adapter.callback.isSelectionMode()) {
            this.adapter.provider.clearSelection();
            ContentMedia media = this.adapter.provider.getMedia(this.groupIndex, this.itemIndex);
            if (!media.isParentLink() && !media.isHeader() && !media.isRoot()) {
                ImageView checkbox = (ImageView) view.findViewById(R.id.gridColumnImageSelectedCheckbox);
                ImageView overlay = (ImageView) view.findViewById(R.id.gridColumnImageSelectedOverlay);
                MainActivity.sendActionMenuOpen();
                this.adapter.provider.setSelected(media, true);
                checkbox.setSelected(true);
                overlay.setVisibility(View.VISIBLE);
            }
        }

        ContentMedia media = this.adapter.provider.getMedia(this.groupIndex, this.itemIndex);
        // The long press is always consumed, so no plain click follows it.
        return true;
    }
}
