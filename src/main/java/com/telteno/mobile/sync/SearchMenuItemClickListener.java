/*
 * Handles a menu item click by showing the activity's create-folder dialog, and returns true so
 * the click is consumed.
 */
package com.telteno.mobile.sync;

import android.view.MenuItem;

final class SearchMenuItemClickListener
    implements android.view.MenuItem.OnMenuItemClickListener
{

    final MainActivity activity;

    @Override
    public final boolean onMenuItemClick(MenuItem item)
    {
        activity.showCreateFolderDialog();
        return true;
    }

    SearchMenuItemClickListener(MainActivity activity)
    {
        this.activity = activity;
    }
}
