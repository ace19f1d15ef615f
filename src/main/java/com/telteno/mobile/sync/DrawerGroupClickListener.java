/*
 * Handles taps on sidebar group headers. The group's adapter id, which is a string resource id,
 * selects the target: opening collaborations, collections, home or the sources root, starting the
 * settings, about or account screens, or filtering the grid by the sync source. Before that, a
 * repeat tap on the group recorded in expandedGroup that has children is handed back to the list
 * when the group is expandable. After acting, it expands the matching sidebar group and stores the
 * tapped position in expandedGroup. Unless the item keeps the drawer open, it also posts a
 * DrawerGroupResetRunnable to close the drawer.
 */
package com.telteno.mobile.sync;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.ExpandableListView;

import com.telteno.mobile.analytics.Analytics;
import com.telteno.mobile.analytics.AnalyticsEvent;
import com.telteno.mobile.sync.account.MyAccountActivity;
import com.telteno.mobile.sync.util.AppLog;

import junit.framework.Assert;

final class DrawerGroupClickListener
    implements android.widget.ExpandableListView.OnGroupClickListener
{

    final MainActivity activity;

    @Override
    public final boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id)
    {
        // keepOpen starts false and is set true for the collaborations, collections, home, sources
        // and help groups, so only those leave the drawer open.
        boolean keepOpen = false;
        int groupId = (int)activity.sidebarAdapter.getGroupId(groupPosition);
        // A group id of 0 does nothing, yet the method still returns true.
        if(groupId != 0)
        {
            boolean collapse;
            // A repeat tap is only detected when this position equals expandedGroup and the group
            // has children; DrawerChildClickListener resets expandedGroup to -1 after a child tap.
            if(activity.expandedGroup == groupPosition && activity.sidebarAdapter.getChildrenCount(groupPosition) > 0)
            {
                if(activity.drawerList.isGroupExpanded(groupPosition) && activity.sidebarAdapter.isGroupExpandable(groupPosition))
                {
                    activity.drawerList.collapseGroup(groupPosition);
                    collapse = true;
                } else
                {
                    collapse = false;
                }
                // Let the list itself toggle an expandable group that is already selected
                if(activity.sidebarAdapter.isGroupExpandable(groupPosition))
                    return keepOpen;
            } else
            {
                collapse = false;
            }
            // Reached for a new group or for a repeat tap on a non-expandable group; the adapter
            // selection is reset before the new action.
            activity.sidebarAdapter.resetSelection();
            switch(groupId)
            {
            case R.string.GROUP_SPACES_TITLE_ANDROID:
                DeviceUtils.resetState();
                activity.openCollaborationsRoot();
                keepOpen = true;
                break;

            case R.string.COLLECTIONS:
                DeviceUtils.resetState();
                activity.openCollectionsRoot();
                keepOpen = true;
                break;

            case R.string.SIDEBAR_HOME_TITLE:
                activity.openHome();
                keepOpen = true;
                break;

            case R.string.SIDEBAR_SOURCES_TITLE:
                DeviceUtils.resetState();
                activity.openFolder(MainActivity.DEVICES_ROOT_MEDIA);
                keepOpen = true;
                break;

            case R.string.SIDEBAR_SETTINGS_TITLE:
                Intent settingsIntent = new Intent(activity, SettingsActivity.class);
                // Settings and about start for a result with request codes 1 and 0, and leave
                // keepOpen false, so the drawer closes.
                activity.startActivityForResult(settingsIntent, 1);
                break;

            case R.string.SIDEBAR_HELP_TITLE:
                keepOpen = true;
                break;

            case R.string.SIDEBAR_ABOUT_TITLE:
                Intent aboutIntent = new Intent(activity, AboutActivity.class);
                activity.startActivityForResult(aboutIntent, 0);
                break;

            case R.string.SIDEBAR_ACCOUNT_TITLE:
                Intent intent;
                // The BOOL_ONE_ID_ACCOUNT_PAGE_FEATURE_ON resource chooses between
                // MyAccountActivity and a browser view of URL_CHANGE_ACCOUNT_DETAILS.
                if(activity.getResources().getBoolean(R.bool.BOOL_ONE_ID_ACCOUNT_PAGE_FEATURE_ON))
                {
                    intent = new Intent(activity, MyAccountActivity.class);
                } else
                {
                    String url = activity.getString(R.string.URL_CHANGE_ACCOUNT_DETAILS);
                    if(url == null)
                        url = "";
                    Uri uri = Uri.parse(url);
                    intent = new Intent("android.intent.action.VIEW", uri);
                }
                Analytics.track(AnalyticsEvent.ACCOUNT_MY_ACCOUNT);
                try
                {
                    activity.startActivity(intent);
                }
                catch(ActivityNotFoundException e)
                {
                    AppLog.warn(MainActivity.TAG, "", e);
                    SyncDialog.showMessage(activity, "", activity.getString(R.string.ERROR_NO_SUITABLE_PICKER));
                }
                break;

            case R.string.SIDEBAR_SYNC_TITLE:
                activity.setGridFilteredByDevice(activity.sidebarAdapter.getSyncSource());
                break;

            default:
                // Assert.fail throws AssertionFailedError, so an unknown id ends the click with
                // that error.
                Assert.fail("Invalid drawer item id.");
                keepOpen = true;
                break;
            }
            // expandSidebarGroup receives the resource id, while expandedGroup stores the list
            // position.
            activity.expandSidebarGroup(groupId);
            if(!keepOpen)
                (new Handler()).post(new DrawerGroupResetRunnable(this));
            activity.expandedGroup = groupPosition;
            if(collapse)
                activity.drawerList.collapseGroup(groupPosition);
        }
        return true;
    }

    DrawerGroupClickListener(MainActivity activity)
    {
        this.activity = activity;
    }
}
