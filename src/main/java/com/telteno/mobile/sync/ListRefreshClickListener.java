package com.telteno.mobile.sync;

import android.view.View;

/**
 * Opens the drawer when the view is clicked, or closes it when it is open.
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
