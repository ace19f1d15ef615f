/*
 * Handles a menu item click by toggling hidden-file display on the activity and returning true, so
 * the click counts as consumed.
 */
package com.telteno.mobile.sync;

import android.view.MenuItem;

final class FilterMenuItemClickListener
    implements android.view.MenuItem.OnMenuItemClickListener
{

    final MainActivity activity;

    @Override
    public final boolean onMenuItemClick(MenuItem item)
    {
        activity.toggleHiddenFiles();
        return true;
    }

    FilterMenuItemClickListener(MainActivity activity)
    {
        this.activity = activity;
    }
}
