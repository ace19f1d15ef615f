/*
 * Closes the activity's drawer; the group click listener posts it only for items that do not keep
 * the drawer open.
 */
package com.telteno.mobile.sync;

final class DrawerGroupResetRunnable
    implements java.lang.Runnable
{

    final DrawerGroupClickListener listener;

    @Override
    public final void run()
    {
        listener.activity.drawerLayout.closeDrawer(listener.activity.drawerList);
    }

    DrawerGroupResetRunnable(DrawerGroupClickListener listener)
    {
        this.listener = listener;
    }
}
