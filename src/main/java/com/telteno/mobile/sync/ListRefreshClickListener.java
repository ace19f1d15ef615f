package com.telteno.mobile.sync;

import android.view.View;

/**
 * Rebuilds the drawer list when the view is clicked.
 */
final class ListRefreshClickListener
    implements android.view.View.OnClickListener
{

    final MainActivity activity;

    @Override
    public final void onClick(View view)
    {
        if (activity.drawerLayout.isDrawerOpen(activity.drawerList))
            activity.drawerLayout.closeDrawer(activity.drawerList);
        else
            activity.drawerLayout.openDrawer(activity.drawerList);
    }

    ListRefreshClickListener(MainActivity activity)
    {
        this.activity = activity;
    }
}
