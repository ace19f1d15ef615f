/*
 * Delivers batched media updates. When run, it stamps the activity's last progress time. Unless
 * the activity is paused, it then copies the pending update ids into an array and passes them to
 * the main fragment's invalidateMedia.
 */
package com.telteno.mobile.sync;

import java.util.Iterator;

import com.telteno.mobile.sync.util.AppLog;

final class FragmentNotifier
    implements java.lang.Runnable
{

    @Override
    public final void run()
    {
        activity.lastProgressTime = System.currentTimeMillis();
        if(!activity.paused)
        {
            AppLog.debug(MainActivity.TAG, (new StringBuilder()).append("notify fragments: ").append(activity.pendingUpdateIds.toString()).toString());
            MainFragment fragment = activity.getMainFragment();
            long ids[] = new long[activity.pendingUpdateIds.size()];
            int i = 0;
            for(Iterator iterator = activity.pendingUpdateIds.iterator(); iterator.hasNext();)
            {
                ids[i] = (Long)iterator.next();
                i++;
            }
            // The pending ids are cleared only after a fragment is found, so with no fragment they
            // stay queued for a later run.
            if(fragment != null)
            {
                activity.pendingUpdateIds.clear();
                fragment.invalidateMedia(ids);
            }
        }
    }

    final MainActivity activity;

    FragmentNotifier(MainActivity activity)
    {
        this.activity = activity;
    }
}
