/*
 * Reacts to a touched media item in the grouped grid. Outside selection mode it stores a selection
 * position in the activity and opens the media through the fragment; in every case it then
 * refreshes the activity's action buttons.
 */
package com.telteno.mobile.sync.groupedgrid;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.DeviceUtils;
import com.telteno.mobile.sync.MainActivity;

final class MediaSelectionHandler implements MediaSelectListener
{
    final GroupedGridFragment fragment;
    final MainActivity activity;

    MediaSelectionHandler(GroupedGridFragment gridFragment, MainActivity main)
    {
        fragment = gridFragment;
        activity = main;
    }

    //outside selection mode, select the touched media
    @Override
    public final void onMediaSelected(ContentMedia selectedMedia, int position)
    {
        if (!MainActivity.isActionsMenuOpen())
        {
            // Tablets always store position 0, while phones store the touched position.
            if (DeviceUtils.isTablet())
            {
                activity.setSelection(0);
            }
            else
            {
                activity.setSelection(position);
            }
            GroupedGridFragment.onMediaSelected(fragment, selectedMedia);
        }

        activity.updateActionButtons();
    }
}
