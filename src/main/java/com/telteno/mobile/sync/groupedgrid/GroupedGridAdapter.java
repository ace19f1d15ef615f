/*
 * Adapts a GroupProvider to an expandable list where each group is one header and each child is a
 * table row of equally wide cells, one per column. The adapter registers itself as the provider's
 * primary listener. setGroupCount stores the count the list reports, and onLoaded passes the
 * provider's total item count to the callback before redrawing. Group headers drive loading: a
 * missing group starts the provider, a group not yet loaded is expanded with its header hidden,
 * and an expanded header triggers ensureLoaded. Rows map a child position and a column to an item
 * index within the group.
 */
package com.telteno.mobile.sync.groupedgrid;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableRow;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.util.AppLog;
import com.telteno.mobile.sync.util.ColorShade;
import com.telteno.mobile.sync.util.DrawableTinter;

public final class GroupedGridAdapter extends BaseExpandableListAdapter implements GroupListener {
    /**
     * Starts at one so the list asks for group 0 before the first build; getGroupView then finds
     * no group and calls startLoading.
     */
    private int groupCount = 1;
    final GroupedGridCallback callback;
    /**
     * Shared by all instances and tinted once, on the first construction; later instances reuse
     * them.
     */
    public static Drawable collapseIcon;
    public static Drawable expandIcon;
    final GroupProvider provider;
    private boolean thumbnailFetchEnabled = true;

    public GroupedGridAdapter(GroupProvider provider, Activity activity, GroupedGridCallback callback) {
        if (collapseIcon == null) {
            collapseIcon = activity.getResources().getDrawable(R.drawable.sidebar_collapse);
            DrawableTinter.tint(collapseIcon, activity.getResources());
            expandIcon = activity.getResources().getDrawable(R.drawable.sidebar_expand);
            DrawableTinter.tint(expandIcon, activity.getResources());
        }

        this.callback = callback;
        this.provider = provider;
        this.provider.setListener(this);
    }

    @Override
    public final Object getChild(int groupPosition, int childPosition) {
        return this.provider.getItem(groupPosition, childPosition);
    }

    @Override
    public final long getChildId(int groupPosition, int childPosition) {
        return (long) childPosition;
    }

    @Override
    public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Marks the group for refresh when fullscreen is active on it, before its rows are drawn.
        this.refreshGroup(groupPosition);
        int columns = ColorShade.getColumnCount();
        GridCell[] cells = new GridCell[columns];
        TableRow row;
        // Old cells are collected before removeAllViews so each can be re-added, its item view
        // passed back to the provider for reuse; if the old row has fewer children than columns,
        // getChildAt gives null and a new cell is made.
        if (convertView != null && convertView instanceof TableRow) {
            row = (TableRow) convertView;

            for (int column = 0; column < columns; ++column) {
                cells[column] = (GridCell) row.getChildAt(column);
            }

            row.removeAllViews();
        } else {
            row = new TableRow(parent.getContext());
        }

        for (int column = 0; column < columns; ++column) {
            GridCell cell = cells[column];
            View recycledView;
            if (cell != null) {
                recycledView = cell.getChildAt(0);
            } else {
                Context context = parent.getContext();
                cell = new GridCell(this, context);
                // Width 0 with weight 1 gives every cell an equal share of the row.
                TableRow.LayoutParams params = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1.0F);
                int padding = context.getResources().getDimensionPixelSize(R.dimen.PADDING_DIM_GRID_ITEM_HALF);
                params.setMargins(padding, 0, padding, 0);
                cell.setLayoutParams(params);
                recycledView = null;
            }

            // Example with 3 columns: child row 2, column 1 gives item 7; if the group has 7
            // items, that cell is past the end and stays empty.
            int itemIndex = childPosition * columns + column;
            int itemCount = this.provider.getItemCount(groupPosition);
            View itemView;
            if (itemIndex < itemCount) {
                itemView = this.provider.getItemView(groupPosition, itemIndex, recycledView);
            } else {
                itemView = null;
            }

            // Cells past the last item become INVISIBLE rather than GONE, so the other cells
            // keep their width.
            boolean visible = itemIndex < itemCount;
            if (itemView != null) {
                // A view can only have one parent, so the item view is detached from the cell that
                // held it; that cell is emptied entirely, since it holds just this view.
                LinearLayout oldParent = (LinearLayout) itemView.getParent();
                if (oldParent != null) {
                    oldParent.removeAllViews();
                }

                cell.addView(itemView);
            }

            cell.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            if (itemView != null) {
                // Only cells holding an item get their listener bound to the new indices; the cast
                // requires the parent to be a GroupedGridView.
                cell.bindClickListener((GroupedGridView) parent, groupPosition, childPosition, itemIndex);
            }

            row.addView(cell);
        }

        return row;
    }

    @Override
    public final int getChildrenCount(int groupPosition) {
        // Rounds up, so 7 items in 3 columns make 3 rows. Positions past the provider's groups
        // have no rows, since groupCount can be ahead of the built groups.
        return groupPosition < this.provider.getGroupCount() ? (int) Math.ceil((double) this.provider.getItemCount(groupPosition) / (double) ColorShade.getColumnCount()) : 0;
    }

    @Override
    public final Object getGroup(int groupPosition) {
        if (groupPosition < this.provider.getGroupCount()) {
            ExpandableGroup group = this.provider.getGroup(groupPosition);
            if (group != null) {
                return group;
            }
        }

        return null;
    }

    @Override
    public final int getGroupCount() {
        // Reports the last count pushed by setGroupCount, not the provider's live count.
        return this.groupCount;
    }

    @Override
    public final long getGroupId(int groupPosition) {
        return (long) groupPosition;
    }

    @Override
    public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        ExpandableGroup group = (ExpandableGroup) this.getGroup(groupPosition);
        boolean hideHeader = false;
        GroupViewHolder holder;
        View view;
        // Only a view inflated from the category layout carries a GroupViewHolder tag; the
        // FrameLayout returned for hidden headers lacks the name view and is never reused.
        if (convertView != null && convertView.findViewById(R.id.text_category_name) != null) {
            view = convertView;
            holder = (GroupViewHolder) view.getTag();
        } else {
            view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.grouped_grid_category, null);
            holder = new GroupViewHolder(view);
            view.setTag(holder);
        }

        GroupedGridView gridView = (GroupedGridView) parent;
        if (group == null) {
            this.provider.startLoading();
        } else {

            // The expanded flag set here persists, so the group stays open once it has loaded.
            if (!group.isLoaded()) {
                gridView.expandGroup(groupPosition);
                group.setExpanded(true);
                hideHeader = true;
            }

            // Empty groups get an empty header
            if (group.getCount() == 0) {
                hideHeader = true;
            }

            if (!hideHeader) {
                // Show-all groups, which getItemCount caps at a fixed number of rows, get a
                // show-all count line instead of the icon, and no long-click handler.
                if (group.isShowAll()) {
                    holder.titleView.setText(group.getTitle());
                    holder.iconView.setVisibility(View.GONE);
                    holder.countView.setText(context.getResources().getString(R.string.COLLECTIONS_SHOW_ALL) + " (" + group.getCount() + ")");
                    holder.countView.setVisibility(View.VISIBLE);
                    view.setOnLongClickListener(null);
                } else {
                    holder.iconView.setVisibility(View.VISIBLE);
                    holder.titleView.setText(group.getTitle() + " (" + group.getCount() + ")");
                    holder.countView.setVisibility(View.GONE);
                    view.setOnLongClickListener(new GroupLongClickListener(this, parent, groupPosition));
                }

                view.setOnClickListener(new GroupClickListener(this, parent, groupPosition));
            }

            if (group.isExpanded()) {
                if (!gridView.isGroupExpanded(groupPosition)) {
                    gridView.expandGroup(groupPosition);
                }

                if (!hideHeader) {
                    holder.iconView.setImageDrawable(collapseIcon);
                    if (!group.isShowAll()) {
                        group.ensureLoaded();
                    }
                }
            } else {
                if (gridView.isGroupExpanded(groupPosition)) {
                    gridView.collapseGroup(groupPosition);
                }

                if (!hideHeader) {
                    holder.iconView.setImageDrawable(expandIcon);
                    group.notifyListener();
                }
            }

            this.refreshGroup(groupPosition);
            // The header view is still configured above, but a bare FrameLayout is returned in its
            // place, so hidden headers take no space.
            if (hideHeader) {
                view = new FrameLayout(context);
            }
        }

        return view;
    }

    private void refreshGroup(int groupPosition) {
        ExpandableGroup group = (ExpandableGroup) this.getGroup(groupPosition);
        if (group != null && group.isFullscreenActive()) {
            group.setRefresh(true);
        }

    }

    @Override
    public final boolean hasStableIds() {
        return false;
    }

    @Override
    public final boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public final ContentMedia getMedia(int groupIndex, int childIndex) {
        return this.provider.getMedia(groupIndex, childIndex);
    }

    public final void onMediaChanged(long[] mediaIds) {
        // Lets the provider update or rebuild its groups before the list redraws; the provider
        // ignores changes while a load is in flight.
        this.provider.onMediaChanged(mediaIds);
        this.notifyDataSetChanged();
    }

    public final void setThumbnailFetchEnabled(boolean enabled) {
        AppLog.debug("SortedGridDatabaseAdapter", "setThumbnailFetchEnabled: " + enabled);
        this.provider.setThumbnailFetchEnabled(enabled);
        this.thumbnailFetchEnabled = enabled;
    }

    public final void clearGroupCache() {
        this.provider.clearGroupCache();
    }

    public final void clearThumbnails() {
        this.provider.clearThumbnails();
    }

    public final ExpandableGroup getGroupItem(int position) {
        return (ExpandableGroup) this.getGroup(position);
    }

    public final boolean isThumbnailFetchEnabled() {
        return this.thumbnailFetchEnabled;
    }

    @Override
    public final void onLoaded() {
        // Passes the total item count across all groups, hidden ones included, not a position
        // within one group.
        this.callback.onPositionSelected(this.provider.getTotalCount());
        this.notifyDataSetChanged();
    }

    @Override
    public final void setGroupCount(int count) {
        this.groupCount = count;
        this.notifyDataSetChanged();
        this.callback.onGroupCountChanged(count);
    }

    /**
     * Returns the column of the cell containing the screen point, or -1; every child of the row
     * must be a GridCell.
     */
    protected static int findChildIndex(TableRow row, int x, int y) {
        int viewCount = row.getChildCount();

        for (int i = 0; i < viewCount; ++i) {
            GridCell cell = (GridCell) row.getChildAt(i);
            if (cell.containsPoint(x, y)) {
                return i;
            }
        }

        return -1;
    }

    public final GroupProvider getProvider() {
        return this.provider;
    }
}
