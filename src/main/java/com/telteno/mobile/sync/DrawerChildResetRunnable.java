/*
 * Closes the activity's drawer; the child click listener posts it to a Handler so it runs after
 * the click handling returns.
 */
package com.telteno.mobile.sync;

final class DrawerChildResetRunnable
    implements java.lang.Runnable
{

    final DrawerChildClickListener listener;

    @Override
    public final void run()
    {
        listener.activity.drawerLayout.closeDrawer(listener.activity.drawerList);
    }

    DrawerChildResetRunnable(DrawerChildClickListener listener)
    {
        this.listener = listener;
    }
}
