/*
 * Stacks a GroupedGridView and an inflated header copy in one FrameLayout; updateStickyHeader
 * reads the grid's first visible position, finds its group through the adapter, and fills, shows
 * or hides the copy to match. The copy sits at the grid's top padding and is translated upward
 * once the next group header in view comes within its height. Clicking the copy reports its group
 * to the same FragmentCallback the grid gets, so without setGroupedAdapter the copy stays hidden
 * and without setGridListener its clicks do nothing.
 */
package com.telteno.mobile.sync.groupedgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telteno.mobile.sync.R;

/**
 * Holds the grid and a copy of the header of the group at the top, pinned over the grid while
 * that group's rows scroll beneath it. The next group's header pushes it up.
 */
public class StickyHeaderGridView extends FrameLayout {

    private final GroupedGridView gridView;
    private final View headerView;
    private final TextView headerTitle;
    private final TextView headerCount;
    private final ImageView headerIcon;
    private GroupedGridAdapter adapter;
    private FragmentCallback gridListener;
    /**
     * Group index the copy shows, or -1 while it is hidden; the click handler ignores clicks at
     * -1.
     */
    private int headerGroup = -1;

    public StickyHeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Built in code with null attributes, so XML attributes given to this view do not reach
        // the grid; the id lets callers find it as R.id.grid.
        gridView = new GroupedGridView(context, null);
        gridView.setId(R.id.grid);
        addView(gridView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Inflated with this as parent only for its layout params, then added after the grid so
        // the FrameLayout draws it on top.
        headerView = LayoutInflater.from(context).inflate(R.layout.grouped_grid_sticky_header, this, false);
        headerTitle = (TextView) headerView.findViewById(R.id.sticky_header_name);
        headerCount = (TextView) headerView.findViewById(R.id.sticky_header_count);
        headerIcon = (ImageView) headerView.findViewById(R.id.sticky_header_expand_image);
        // Hidden until updateStickyHeader finds a loaded, non-empty group to show.
        headerView.setVisibility(View.GONE);
        headerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (gridListener != null && headerGroup >= 0) {
                    gridListener.onGroupClick(headerGroup);
                }
            }
        });
        addView(headerView);
    }

    public final GroupedGridView getGridView() {
        return gridView;
    }

    public final void setGroupedAdapter(GroupedGridAdapter groupedAdapter) {
        // Kept so updateStickyHeader can read group state; the grid is given the same adapter, so
        // both agree on positions.
        this.adapter = groupedAdapter;
        gridView.setAdapter(groupedAdapter);
    }

    public final void setGridListener(FragmentCallback listener) {
        this.gridListener = listener;
        // Forwarded so grid rows and the pinned copy report to one listener.
        gridView.setGridListener(listener);
    }

    /**
     * Shows the header again once the grid has laid out its new rows.
     */
    public final void refresh() {
        post(new Runnable() {
            @Override
            public void run() {
                updateStickyHeader();
            }
        });
    }

    public final void updateStickyHeader() {
        final int first = gridView.getFirstVisiblePosition();
        ExpandableGroup group = null;
        int groupPosition = -1;
        if (adapter != null && gridView.getChildCount() > 0) {
            // The flat position unpacks to a group index whether the top row is a header or a
            // child row, so the copy follows the group whose rows fill the top.
            final long packed = gridView.getExpandableListPosition(first);
            groupPosition = ExpandableListView.getPackedPositionGroup(packed);
            group = adapter.getGroupItem(groupPosition);
            // The group's own header fully on screen needs no copy.
            if (group != null && gridView.isGroupHeader(first) && gridView.getChildAt(0).getTop() >= gridView.getPaddingTop()) {
                group = null;
            }
        }
        // Absent, unloaded or empty groups hide the copy and reset headerGroup, so a click on it
        // can no longer report a stale group.
        if (group == null || !group.isLoaded() || group.getCount() == 0) {
            headerGroup = -1;
            headerView.setVisibility(View.GONE);
            return;
        }
        headerGroup = groupPosition;
        // Show-all groups put the count in the separate count view with the show-all text and hide
        // the icon; others append the count to the title and show the expand or collapse icon for
        // the group's state.
        if (group.isShowAll()) {
            headerTitle.setText(group.getTitle());
            headerIcon.setVisibility(View.GONE);
            headerCount.setText(getResources().getString(R.string.COLLECTIONS_SHOW_ALL) + " (" + group.getCount() + ")");
            headerCount.setVisibility(View.VISIBLE);
        } else {
            headerTitle.setText(group.getTitle() + " (" + group.getCount() + ")");
            headerIcon.setVisibility(View.VISIBLE);
            headerIcon.setImageDrawable(group.isExpanded() ? GroupedGridAdapter.collapseIcon : GroupedGridAdapter.expandIcon);
            headerCount.setVisibility(View.GONE);
        }
        headerView.setVisibility(View.VISIBLE);
        // The next group's header, once it reaches the pinned copy, pushes it up.
        float shift = 0;
        // Only the first header below the top row counts; with top padding 0, a copy 40 px high
        // and that header at 25 px, shift is min(0, 25 - 40) = -15, and at 60 px it is 0.
        for (int i = 1; i < gridView.getChildCount(); i++) {
            if (gridView.isGroupHeader(first + i)) {
                final int nextTop = gridView.getChildAt(i).getTop() - gridView.getPaddingTop();
                shift = Math.min(0, nextTop - headerView.getHeight());
                break;
            }
        }
        // Moved by translation rather than layout, starting from the grid's top padding so the
        // copy lines up with the first visible row.
        headerView.setTranslationY(gridView.getPaddingTop() + shift);
    }
}
