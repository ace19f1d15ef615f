/*
 * Handles group header clicks and refresh requests for a GroupedGridFragment. A group bound to a
 * file type opens that type in the main activity. Any other group toggles between expanded and
 * collapsed, keeping the group's own flag and the grid view in step, then is selected while the
 * sticky header refreshes.
 */
package com.telteno.mobile.sync.groupedgrid;

import com.telteno.mobile.sync.FileType;
import com.telteno.mobile.sync.MainActivity;

final class GroupedGridFragmentListener implements FragmentCallback {
    final GroupedGridFragment fragment;

    GroupedGridFragmentListener(GroupedGridFragment groupedGridFragment) {
        this.fragment = groupedGridFragment;
    }

    @Override
    public final void onGroupClick(int position) {
        ExpandableGroup group = this.fragment.groupProvider.getGroup(position);
        if (group != null) {
            FileType type = group.getFileType();
            if (type != null) {
                ((MainActivity) this.fragment.getActivity()).openSingleFileType(type);
            } else {
                // getGroupView reads the group's flag on every redraw and expands or collapses the
                // view to match, so the flag must change along with the view.
                if (group.isExpanded()) {
                    group.setExpanded(false);
                    this.fragment.gridView.collapseGroup(position);
                } else {
                    group.setExpanded(true);
                    this.fragment.gridView.expandGroup(position);
                }

                fragment.gridView.setSelectedGroup(position);
                fragment.stickyGrid.refresh();
            }
        }
    }

    @Override
    public final void onRefresh() {
        this.fragment.reload();
    }
}
