/*
 * Turns a second finger landing on the grouped grid, while the actions menu is open, into a range
 * selection. Both pointer positions are shifted by the grid's screen location and ordered top to
 * bottom. Each is then resolved to a group, a row within the group and a column within a table
 * row. The group and column spans become inclusive index lists, and the fragment's row-range or
 * group-range helper applies them before the grid is redrawn and the action buttons are updated.
 */
package com.telteno.mobile.sync.groupedgrid;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TableRow;

import com.telteno.mobile.sync.MainActivity;
import com.telteno.mobile.sync.util.AppLog;
import com.telteno.mobile.sync.util.ColorShade;

import java.util.ArrayList;
import java.util.List;

final class RangeSelectTouchListener implements GridTouchListener
{
    final GroupedGridFragment fragment;

    RangeSelectTouchListener(final GroupedGridFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onPointerDown(final View v, final MotionEvent event)
    {
        final int action = event.getActionMasked();
        final MainActivity act = (MainActivity) fragment.getActivity();

        // A second finger touched the grid
        if (action == MotionEvent.ACTION_POINTER_DOWN && event.getPointerCount() > 1 && MainActivity.isActionsMenuOpen())
        {
            int start_child_pos = 0;
            int end_child_pos = 0;
            int low_x = 0, low_y = 0, high_x = 0, high_y = 0;
            int start_row, start_group, end_row, end_group;
            final int row_columns = ColorShade.getColumnCount();
            int[] viewLocation = new int[2];
            fragment.gridView.getLocationOnScreen(viewLocation);
            final int fragmentTouchOffsetX = viewLocation[0];
            final int fragmentTouchOffsetY = viewLocation[1];

            // The pointer with the smaller y becomes the low corner, so start always means the
            // upper finger whatever order they touched in; e.g. pointer 0 at y 500 and pointer 1
            // at y 200 makes pointer 1 the start.
            if (((int) event.getY(0) + fragmentTouchOffsetY) > ((int) event.getY(1) + fragmentTouchOffsetY))
            {
                low_x = (int) event.getX(1) + fragmentTouchOffsetX;
                low_y = (int) event.getY(1) + fragmentTouchOffsetY;
                high_x = (int) event.getX(0) + fragmentTouchOffsetX;
                high_y = (int) event.getY(0) + fragmentTouchOffsetY;
            }
            else
            {
                low_x = (int) event.getX(0) + fragmentTouchOffsetX;
                low_y = (int) event.getY(0) + fragmentTouchOffsetY;
                high_x = (int) event.getX(1) + fragmentTouchOffsetX;
                high_y = (int) event.getY(1) + fragmentTouchOffsetY;
            }

            ExpandableListView expandableListView = (ExpandableListView) v;

            // The flat list position under each point is unpacked into a group index and a child
            // index, and the child index is used below as the row inside that group.
            long packedPos1 = expandableListView.getExpandableListPosition(expandableListView.pointToPosition(low_x, low_y));
            start_row = ExpandableListView.getPackedPositionChild(packedPos1);
            start_group = ExpandableListView.getPackedPositionGroup(packedPos1);

            long packedPos2 = expandableListView.getExpandableListPosition(expandableListView.pointToPosition(high_x, high_y));
            end_row = ExpandableListView.getPackedPositionChild(packedPos2);
            end_group = ExpandableListView.getPackedPositionGroup(packedPos2);

            int start_table_row = 0;
            int end_table_row = 0;
            int child_count = fragment.gridView.getChildCount();
            // Scans the attached rows; a findChildIndex result other than -1 is taken as the
            // column hit in that row, and both column positions stay 0 when no row matches.
            for (int rId = 0; rId < child_count; rId++)
            {
                try {
                    // Rows that are not TableRow instances make this cast throw; the catch logs
                    // and moves on to the next row.
                    TableRow t_row = (TableRow) fragment.gridView.getChildAt(rId);
                    if (fragment.groupAdapter.findChildIndex(t_row, low_x, low_y) != -1)
                    {
                        start_child_pos = fragment.groupAdapter.findChildIndex(t_row, low_x, low_y);
                        start_table_row = rId - 1;
                    }

                    if (fragment.groupAdapter.findChildIndex(t_row, high_x, high_y) != -1)
                    {
                        end_child_pos = fragment.groupAdapter.findChildIndex(t_row, high_x, high_y);
                        end_table_row = rId;
                    }

                } catch (ClassCastException exception)
                {
                    AppLog.debug("GridFragment", "Point to position exception for title row this is ok. " + exception.getMessage());
                }
            }

            List<Integer> group_pos_list = new ArrayList<Integer>();
            List<Integer> child_pos_list = new ArrayList<Integer>();

            // Negative column or group indexes stop the selection; row indexes are not checked
            // here.
            if (start_child_pos >= 0 && end_child_pos >= 0 && start_group >= 0 && end_group >= 0)
            {
                // Both lists are inclusive ranges from the smaller to the larger end, e.g. groups
                // 3 and 1 give [1, 2, 3].
                for (int groupValue = Math.min(start_group, end_group); groupValue <= Math.max(start_group, end_group); groupValue++)
                {
                    group_pos_list.add(groupValue);
                }

                for (int childValue = Math.min(start_child_pos, end_child_pos); childValue <= Math.max(start_child_pos, end_child_pos); childValue++)
                {
                    child_pos_list.add(childValue);
                }

                // An item's index in its group is row times column count plus column, e.g. with 4
                // columns, row 2 and column 1 give item 9.
                int start_item_pos = (start_row * row_columns) + start_child_pos;
                int end_item_pos = (end_row * row_columns) + end_child_pos;

                // The range is deselected only when both corner items are already selected;
                // otherwise it is selected.
                boolean deselect = fragment.groupProvider.isSelected(fragment.groupAdapter.getMedia(start_group, start_item_pos))
                        && fragment.groupProvider.isSelected(fragment.groupAdapter.getMedia(end_group, end_item_pos));

                // A single group keeps the range inside one group and is handled row by row; more
                // than one group goes to the group-range helper.
                if (group_pos_list.size() == 1)
                {
                    GroupedGridFragment.selectRowRange(fragment, group_pos_list, child_pos_list, start_child_pos, end_child_pos, row_columns, start_row, end_row, start_table_row, end_table_row, deselect);
                }
                else
                {
                    GroupedGridFragment.selectGroupRange(fragment, group_pos_list, child_pos_list, row_columns, deselect, start_row, end_row, start_child_pos, end_child_pos);
                }

                fragment.gridView.invalidateViews();
                act.updateActionButtons();
            }
        }
    }
}
