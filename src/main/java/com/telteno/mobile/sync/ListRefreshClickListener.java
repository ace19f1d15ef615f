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
        activity.drawerLayout.refreshDrawerList(activity.drawerList);
    }

    ListRefreshClickListener(MainActivity mainactivity)
    {
        activity = mainactivity;
    }
}
